package ai.belmetor.library.logging.disklogs;

import ai.belmetor.library.internal.resolver.ConfigResolver;
import ai.belmetor.library.internal.storage.DiskUtils;
import ai.belmetor.library.model.LoggingConfig;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.memory.MemoryUtils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Manages the disk logs.
 */
public class LogDirectoryManager {
    private static final Object lock = new Object();

    /**
     * Creates a new instance of {@link ai.belmetor.library.internal.dataretention.files.FilesRetention}
     * for the logs directory with
     * {@link ai.belmetor.library.internal.dataretention.core.DataCategory#LOGS}.
     * Returns null if the logs directory is not available.
     *
     * @param context the context
     * @return the logs retention
     */
    public static ai.belmetor.library.internal.dataretention.files.FilesRetention createLogsRetention(Context context) {
        // Returns null when the logs directory cannot be resolved, so callers must handle a
        // missing retention.
        File logsDir = DiskUtils.getInstabugLogDirectory(
                "logs/",
                context,
                false
        );
        if (logsDir == null) {
            return null;
        }

        return new ai.belmetor.library.internal.dataretention.files.logs.LogsRetention.Builder()
                .build(
                        logsDir.getAbsolutePath(),
                        ai.belmetor.library.internal.dataretention.core.DataCategory.LOGS,
                        new ai.belmetor.library.internal.dataretention.files.logs.LogsFileFilter()
                );
    }


    /**
     * Deletes the oldest log file when max size is reached, then returns today's log file.
     */
    private File prepareLogDirectory(File baseLogDirectory) {
        // At most one file, the oldest, is deleted per call, so a directory far over the limit
        // shrinks one file at a time.
        if (LogFiles.isMaxSizeReached(baseLogDirectory)) {
            LogFiles.deleteOldestLogFile(baseLogDirectory);
        }
        return LogFiles.getOrCreateTodaysLogFile(baseLogDirectory);
    }

    /**
     * Base File for logs separated in files
     */
    File baseLogDirectory;

    /**
     * Current Working Log File of the day
     */
    File logDirectory;

    /**
     * Context
     */
    private WeakReference contextRef;

    /**
     * Lazy initialisation can still return null when initLogDirectory bails out on a missing
     * context, low memory or level 0.
     */
    private synchronized File getBaseLogDirectory() {
        if (baseLogDirectory == null) {
            initLogDirectory();
        }
        return baseLogDirectory;
    }

    public LogDirectoryManager(Context context) {
        contextRef = new WeakReference(context);
    }

    /**
     * Gets a file to store the logs, rotating to a new file if the current one is full.
     * Returns null if the logs directory isn't available, memory is low, or logs are disabled.
     *
     * @return the log file
     */
    synchronized File getLogDirectory() {
        if (logDirectory != null) {
            File baseLogDirectory = getBaseLogDirectory();
            // Rotation rules: a file from today that is not full is reused, and a full one gets a
            // new file in the same base directory. A file from an earlier day goes through
            // prepareLogDirectory, which may first delete the oldest file.
            if (LogFiles.isLogFileFromToday(logDirectory)) {
                if (!LogFiles.isLogFileFull(logDirectory)) {
                    return logDirectory;
                } else {
                    // create a new log file
                    logDirectory = LogFiles.createLogFile(baseLogDirectory);
                }
            } else if (baseLogDirectory != null) {
                logDirectory = prepareLogDirectory(baseLogDirectory);
            }
        } else {
            // On the first call the file comes from initLogDirectory and may still be null.
            initLogDirectory();
        }
        return logDirectory;
    }

    /**
     * Prepares the disk directories to store the logs. Does nothing if the context is gone, memory
     * is low or logging is disabled.
     */
    void initLogDirectory() {
        // On IOException the error is only logged. Fields assigned before the failure keep their
        // values, so baseLogDirectory can be set while logDirectory is not.
        try {
            if (contextRef != null) {
                Context context = (Context) contextRef.get();
                if (context == null) {
                    return;
                }

                LoggingConfig loggingConfig = ConfigResolver.getInstance().getLoggingConfig();


                // Low memory is checked before the logging level, and both checks leave the
                // existing fields untouched.
                boolean lowMem = MemoryUtils.isLowMemory(context);
                if (lowMem) {
                    return;
                }

                if (loggingConfig == null || loggingConfig.getLevel() == 0) {
                    return;
                }

                // The field is assigned even when the lookup returns null, which makes
                // getBaseLogDirectory retry on its next call.
                baseLogDirectory = DiskUtils.getInstabugLogDirectory(
                        "logs/",
                        context,
                        true
                );
                if (baseLogDirectory != null) {
                    logDirectory = prepareLogDirectory(baseLogDirectory);
                }
            }
        } catch (Exception e) {
            BelmetorSDKLogger.e("BELMETOR-Core", "Error while preparing disk logs", e);
        }
    }

    /**
     * Deletes the oldest log file if the max size of the logs directory is reached.
     */
    synchronized void cleanLogDirectory() {
        // getBaseLogDirectory may initialise the field first, so the read below sees the same
        // directory it checked.
        if (LogFiles.isMaxSizeReached(getBaseLogDirectory())) {
            LogFiles.deleteOldestLogFile(baseLogDirectory);
        }
    }

}
