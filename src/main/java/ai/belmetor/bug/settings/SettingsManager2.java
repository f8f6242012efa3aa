package ai.belmetor.bug.settings;

import ai.belmetor.library.internal.video.ScreenRecordingEvent;

import androidx.annotation.Nullable;

/**
 * Bug reporting's state for this run: the screen recording's stop event held back for the report that asked
 * for the stop.
 */
public class SettingsManager2 {

    private static SettingsManager2 instance;

    @Nullable
    private volatile ScreenRecordingEvent pendingRecordingEvent;

    public static synchronized SettingsManager2 getInstance() {
        if (instance == null) {
            instance = new SettingsManager2();
        }
        return instance;
    }

    private SettingsManager2() {
    }

    public void setPendingRecordingEvent(@Nullable ScreenRecordingEvent event) {
        pendingRecordingEvent = event;
    }
}
