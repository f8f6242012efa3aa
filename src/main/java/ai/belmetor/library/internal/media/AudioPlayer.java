package ai.belmetor.library.internal.media;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Media helpers.
 */
public class AudioPlayer {

    /**
     * A duration as minutes and seconds, "00:00"; minutes go past 59 rather than into hours.
     */
    public static String getFormattedDurationText(long durationInMillis) {
        long seconds = TimeUnit.MILLISECONDS.toSeconds(Math.max(0, durationInMillis));
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
