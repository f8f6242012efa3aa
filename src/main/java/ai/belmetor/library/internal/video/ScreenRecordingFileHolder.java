package ai.belmetor.library.internal.video;

import android.net.Uri;

import androidx.annotation.Nullable;

import java.io.File;

/**
 * The file the auto screen recording writes to, until it is cleared or deleted.
 */
public class ScreenRecordingFileHolder {

    private static ScreenRecordingFileHolder instance;

    @Nullable
    private File autoScreenRecordingFile;

    public static synchronized ScreenRecordingFileHolder getInstance() {
        if (instance == null) {
            instance = new ScreenRecordingFileHolder();
        }
        return instance;
    }

    private ScreenRecordingFileHolder() {
    }

    public synchronized void setAutoScreenRecordingFile(@Nullable File file) {
        autoScreenRecordingFile = file;
    }

    @Nullable
    public synchronized Uri getAutoScreenRecordingFileUri() {
        return autoScreenRecordingFile == null ? null : Uri.fromFile(autoScreenRecordingFile);
    }

    /**
     * Forgets the file; it stays on disk.
     */
    public synchronized void clear() {
        autoScreenRecordingFile = null;
    }

    /**
     * Deletes the file from disk and forgets it.
     */
    public synchronized void delete() {
        if (autoScreenRecordingFile != null) {
            autoScreenRecordingFile.delete();
            autoScreenRecordingFile = null;
        }
    }
}
