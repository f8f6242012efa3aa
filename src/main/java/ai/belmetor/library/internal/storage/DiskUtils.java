package ai.belmetor.library.internal.storage;

import ai.belmetor.library.Belmetor;
import ai.belmetor.library.internal.storage.operation.DiskOperation;
import ai.belmetor.library.util.BelmetorSDKLogger;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * The SDK's directories on disk, and the runner of its disk writes.
 */
public class DiskUtils {
    private static final String SDK_DIRECTORY = "instabug";
    private final Context context;

    private DiskUtils(Context context) {
        this.context = context;
    }

    public static DiskUtils with(Context context) {
        return new DiskUtils(context);
    }

    public WriteOperation writeOperation(DiskOperation<Uri, Context> operation) {
        return new WriteOperation(context, operation);
    }

    public static class WriteOperation {
        private final Context context;
        private final DiskOperation<Uri, Context> operation;

        WriteOperation(Context context, DiskOperation<Uri, Context> operation) {
            this.context = context;
            this.operation = operation;
        }

        /**
         * Runs the write; a failure is logged and gives null.
         */
        public Uri execute() {
            try {
                return operation.execute(context);
            } catch (Exception e) {
                BelmetorSDKLogger.e("BELMETOR-Core", "Disk write failed", e);
                return null;
            }
        }
    }

    /**
     * The SDK's directory in the app's internal files, created when missing.
     */
    public static File getInstabugInternalDirectory(Context context) {
        File directory = new File(context.getFilesDir(), SDK_DIRECTORY);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory;
    }

    /**
     * A logs directory inside the SDK's directory; when it is missing it is created if
     * {@code create} is set, else null is returned.
     */
    public static File getInstabugLogDirectory(String name, Context context, boolean create) {
        File directory = new File(getInstabugInternalDirectory(context), name);
        if (!directory.exists()) {
            if (!create || !directory.mkdirs()) {
                return null;
            }
        }
        return directory;
    }

    public static void deleteSDKDirectory() {
        Context context = Belmetor.getApplicationContext();
        if (context != null) {
            deleteRecursively(new File(context.getFilesDir(), SDK_DIRECTORY));
        }
    }

    public static void deleteSdkExternalDirectory() {
        Context context = Belmetor.getApplicationContext();
        File external = context == null ? null : context.getExternalFilesDir(null);
        if (external != null) {
            deleteRecursively(new File(external, SDK_DIRECTORY));
        }
    }

    /**
     * Deletes the report state files ("&lt;prefix&gt;_state_&lt;time&gt;") left in the app's cache.
     */
    public static void deleteAllStateFiles() {
        deleteCacheFiles("_state_");
    }

    public static void deleteNonfatalStateFiles() {
        deleteCacheFiles("non_fatal_state_");
    }

    private static void deleteCacheFiles(String namePart) {
        Context context = Belmetor.getApplicationContext();
        File[] files = context == null ? null : context.getCacheDir().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().contains(namePart)) {
                file.delete();
            }
        }
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
