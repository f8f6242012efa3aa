package ai.belmetor.library.internal.dataretention.files.logs;

import ai.belmetor.library.internal.dataretention.core.DataCategory;
import ai.belmetor.library.internal.dataretention.files.FilesRetention;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The retention of the disk logs: every log file of the logs directory.
 */
public class LogsRetention implements FilesRetention {
    private final File directory;
    private final DataCategory category;
    private final FileFilter filter;

    LogsRetention(File directory, DataCategory category, FileFilter filter) {
        this.directory = directory;
        this.category = category;
        this.filter = filter;
    }

    @Override
    public DataCategory getCategory() {
        return category;
    }

    @Override
    public List<File> getFiles() {
        File[] files = directory.listFiles(filter);
        return files == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(files));
    }

    public static class Builder {
        public LogsRetention build(String directoryPath, DataCategory category, FileFilter filter) {
            return new LogsRetention(new File(directoryPath), category, filter);
        }
    }
}
