package ai.belmetor.library.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the SDK's timestamps.
 */
public class InstabugDateFormatter {

    /**
     * The current UTC time in milliseconds since the epoch.
     */
    public static long getCurrentUTCTimeStampInMiliSeconds() {
        return System.currentTimeMillis();
    }

    /**
     * Formats a time in milliseconds since the epoch with the pattern, in the device's time zone.
     */
    public static String convertUnixTimeToFormattedDate(long unixTime, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(unixTime));
    }
}
