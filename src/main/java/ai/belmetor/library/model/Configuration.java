package ai.belmetor.library.model;

/**
 * Size limits of the SDK's disk logs, in bytes: all log files together and one log file.
 */
public class Configuration {
    private final long maxLogsSize;
    private final long maxLogFileSize;

    public Configuration(long maxLogsSize, long maxLogFileSize) {
        this.maxLogsSize = maxLogsSize;
        this.maxLogFileSize = maxLogFileSize;
    }

    public long getMaxLogsSize() {
        return maxLogsSize;
    }

    public long getMaxLogFileSize() {
        return maxLogFileSize;
    }
}
