package Classes;

import java.util.Locale;

public class HelperClass {
    /**
     * Formats a MediaPlayer time in milliseconds as "m:ss", or "h:mm:ss" from one hour on.
     */
    public static String getTimeFromMillis(int millis) {
        int total = Math.max(millis, 0) / 1000;
        int hours = total / 3600, minutes = total / 60 % 60, seconds = total % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
