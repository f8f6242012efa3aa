package ai.belmetor.bug.utils;

import ai.belmetor.library.model.Attachment;
import ai.belmetor.library.util.BelmetorSDKLogger;

import java.io.File;

/**
 * Files attached to bug reports.
 */
public final class BugAttachmentUtils {

    private BugAttachmentUtils() {
    }

    /**
     * Deletes the attachment's local file, if it has one.
     */
    public static boolean deleteFile(Attachment attachment, String bugId) {
        String path = attachment == null ? null : attachment.getLocalPath();
        if (path == null) return false;
        boolean deleted = new File(path).delete();
        if (!deleted) {
            BelmetorSDKLogger.w("BELMETOR-BR", "Couldn't delete attachment file of bug " + bugId);
        }
        return deleted;
    }
}
