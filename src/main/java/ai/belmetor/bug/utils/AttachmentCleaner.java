package ai.belmetor.bug.utils;

import kotlin.collections.ArraysKt;

import ai.belmetor.library.internal.storage.AttachmentManager;
import ai.belmetor.library.internal.storage.DiskUtils;
import ai.belmetor.library.util.FileUtils;

import android.content.Context;

import kotlin.sequences.Sequence;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Iterator;

public final class AttachmentCleaner {
    public static final AttachmentCleaner instance = new AttachmentCleaner();
    private AttachmentCleaner() {
    }
    /**
     * Deletes bug reporting files from the internal directory:
     * - Auto screen recordings
     * - Videos
     * - Bug files
     * - View hierarchy attachments
     */
    public static final void cleanUp(Context context) {
        // A null context turns the whole cleanup into a no-op.
        if (context == null) {
            return;
        }

        AttachmentCleaner cleaner = AttachmentCleaner.instance;
        cleaner.deleteAutoScreenRecordings(context);
        cleaner.deleteVideos(context);
        cleaner.deleteBugFiles(context);
        cleaner.deleteViewHierarchyFiles(context);
    }

    private final void deleteAutoScreenRecordings(Context context) {
        File autoScreenRecordingDir = AttachmentManager
                .getAutoScreenRecordingVideosDirectory(context);

        // delete video if exists.
        FileUtils.deleteDirectory(autoScreenRecordingDir);
    }

    private final void deleteVideos(Context context) {
        File videoDir = AttachmentManager.getNewInternalDirectory(context,
                "videos");

        FileUtils.deleteDirectory(videoDir);
    }

    /**
     * Only entries directly inside the internal directory are checked, not those in subfolders.
     * Entries with a null name, or a name without the prefix, are left alone.
     */
    private final void deleteViewHierarchyFiles(Context context) {
        File[] viewHierarchyFiles = DiskUtils.getInstabugInternalDirectory(context).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                return s != null ? s.startsWith("view_hierarchy_attachment") : false;
            }
        });
        // listFiles returns null when the directory is missing or unreadable. In that case nothing
        // is deleted.
        if (viewHierarchyFiles != null) {
            final Sequence<File> StringUtilsList = ArraysKt.asSequence(viewHierarchyFiles);
            if (StringUtilsList != null) {
                Iterator iterator = StringUtilsList.iterator();

                while (iterator.hasNext()) {
                    File file = (File) iterator.next();
                    // The delete result is ignored. A matched directory that still has contents
                    // stays, since File.delete removes only files and empty directories.
                    file.delete();
                }
            }
        }
    }

    /**
     * Uses the same filter-and-delete pattern as the view hierarchy cleanup, with "bug_" passed as
     * the prefix instead.
     */
    private final void deleteBugFiles(Context context) {        File[] bugFiles = DiskUtils.getInstabugInternalDirectory(context).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                return s != null ? s.startsWith("bug_") : false;
            }
        });
        if (bugFiles != null) {
            final Sequence<File> StringUtilsList = ArraysKt.asSequence(bugFiles);
            if (StringUtilsList != null) {
                Iterator iterator = StringUtilsList.iterator();

                while (iterator.hasNext()) {
                    File file = (File) iterator.next();
                    file.delete();
                }
            }
        }
    }
}
