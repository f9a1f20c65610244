package Classes;

import org.json.JSONObject;

public class MyJsonParser {
    /**
     * The value of key as text, or "" when it is missing or null.
     */
    public static String getString(JSONObject data, String key) {
        if (data.isNull(key)) {
            return "";
        }
        return data.optString(key, "");
    }
}
