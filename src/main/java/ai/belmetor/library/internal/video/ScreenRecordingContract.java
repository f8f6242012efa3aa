package ai.belmetor.library.internal.video;

import android.net.Uri;

import androidx.annotation.Nullable;

/**
 * A screen recording a report can take: started on demand, its file kept, cleared or deleted.
 */
public interface ScreenRecordingContract {
    void start();

    /**
     * Forgets the recording; the file stays on disk.
     */
    void clear();

    /**
     * Deletes the recording's file.
     */
    void delete();

    boolean isEnabled();

    @Nullable
    Uri getAutoScreenRecordingFileUri();
}
