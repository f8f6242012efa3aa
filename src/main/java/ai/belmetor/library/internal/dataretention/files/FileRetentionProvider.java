package ai.belmetor.library.internal.dataretention.files;

import ai.belmetor.library.Belmetor;
import ai.belmetor.library.logging.disklogs.LogDirectoryManager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The files retentions of the SDK: today the disk logs.
 */
public final class FileRetentionProvider {
    private FileRetentionProvider() {
    }

    public static List<FilesRetention> getPolicy() {
        List<FilesRetention> policy = new ArrayList<>();
        Context context = Belmetor.getApplicationContext();
        if (context != null) {
            FilesRetention logs = LogDirectoryManager.createLogsRetention(context);
            if (logs != null) {
                policy.add(logs);
            }
        }
        return policy;
    }
}
