package ai.belmetor.library.model;

/**
 * How the SDK writes its own logs to disk: level 0 writes none, 1 writes the logs, 2 also the
 * detailed ones; shouldClearLogs asks for the logs on disk to be deleted.
 */
public class LoggingConfig {
    private final int level;
    private boolean shouldClearLogs;

    public LoggingConfig(int level, boolean shouldClearLogs) {
        this.level = level;
        this.shouldClearLogs = shouldClearLogs;
    }

    public int getLevel() {
        return level;
    }

    public boolean shouldClearLogs() {
        return shouldClearLogs;
    }

    public void setShouldClearLogs(boolean shouldClearLogs) {
        this.shouldClearLogs = shouldClearLogs;
    }
}
