package ai.belmetor.library.internal.dataretention.files.logs;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the SDK's disk log files: "&lt;timestamp&gt;.txt".
 */
public class LogsFileFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
        return file.isFile() && file.getName().matches("\\d+\\.txt");
    }
}
