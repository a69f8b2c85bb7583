/*
 * Formats milliseconds as mm:ss and drops partial seconds, so 125999 gives "02:05"; minutes keep
 * counting past 59.
 */
package unnamed;

import java.util.Locale;

public class TimeUtils {
    public static String formatTime(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
