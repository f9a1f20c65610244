package com.fenvilio.mp3;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small settings kept in the app's SharedPreferences.
 */
public class prefloader {
    static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences("mp3_prefs", Context.MODE_PRIVATE);
    }

    /**
     * The stored number, or 0 when the key is unset or not a number.
     */
    public static int LoadPref(String key, Context ctx) {
        try {
            return Integer.parseInt(prefs(ctx).getString(key, "0"));
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    public static void SavePref(String key, String value, Context ctx) {
        prefs(ctx).edit().putString(key, value).apply();
    }
}
