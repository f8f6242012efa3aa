package ai.belmetor.library.util;

import java.util.concurrent.TimeUnit;

/**
 * The SDK's clock readings and time conversions.
 */
public class TimeUtils {

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long currentTimeSeconds() {
        return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
    }

    public static long currentTimeStampMicroSeconds() {
        return TimeUnit.MILLISECONDS.toMicros(System.currentTimeMillis());
    }

    public static long nanoTime() {
        return System.nanoTime();
    }

    /**
     * @param lastTime a time in milliseconds since the epoch.
     * @param duration a duration in milliseconds.
     * @return whether more than the duration has passed since lastTime.
     */
    public static boolean hasXHoursPassed(long lastTime, long duration) {
        return currentTimeMillis() - lastTime > duration;
    }

    public static int millisToSeconds(long millis) {
        return (int) TimeUnit.MILLISECONDS.toSeconds(millis);
    }

    /**
     * A month counts as 30 days.
     */
    public static long monthToMillis(int months) {
        return TimeUnit.DAYS.toMillis(30L * months);
    }
}
