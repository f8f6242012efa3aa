package ai.belmetor.library.internal.storage;

import android.content.Context;

import java.io.File;

/**
 * The directories of attachments inside the SDK's directory.
 */
public class AttachmentManager {
    /**
     * The named directory inside the SDK's directory, created when missing.
     */
    public static File getNewInternalDirectory(Context context, String name) {
        File directory = new File(DiskUtils.getInstabugInternalDirectory(context), name);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory;
    }

    public static File getAttachmentDirectory(Context context) {
        return getNewInternalDirectory(context, "attachments");
    }

    /**
     * Where the automatic screen recordings of bug reports are kept.
     */
    public static File getAutoScreenRecordingVideosDirectory(Context context) {
        return getNewInternalDirectory(context, "auto_screen_recordings");
    }
}
