package ai.belmetor.library.internal.video;

import android.net.Uri;

import androidx.annotation.Nullable;

/**
 * What happened to a screen recording: status 1 a tick with the seconds recorded, 2 stopped with its
 * file, 4 discarded.
 */
public class ScreenRecordingEvent {
    private final int status;
    @Nullable
    private final Uri videoUri;
    private final int duration;

    public ScreenRecordingEvent(int status, @Nullable Uri videoUri) {
        this(status, videoUri, 0);
    }

    public ScreenRecordingEvent(int status, @Nullable Uri videoUri, int duration) {
        this.status = status;
        this.videoUri = videoUri;
        this.duration = duration;
    }

    public int getStatus() {
        return status;
    }

    @Nullable
    public Uri getVideoUri() {
        return videoUri;
    }

    /**
     * The seconds recorded, for a tick.
     */
    public int getDuration() {
        return duration;
    }
}
