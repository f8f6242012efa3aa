package ai.belmetor.library.logging.disklogs;

import ai.belmetor.library.Belmetor;
import ai.belmetor.library.BelmetorState;
import ai.belmetor.library.BelmetorStateProvider;
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent;
import ai.belmetor.library.internal.resolver.ConfigResolver;
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator;
import ai.belmetor.library.model.LoggingConfig;
import ai.belmetor.library.model.SessionInfo;

import java.util.concurrent.Executor;

/**
 * This class is responsible for managing disk logs, delegating the actual log writing to
 * LogWriter. It monitors various events related to log levels and SDK version changes.
 */
public final class DiskLogsManager {
    // Background executor for writing log entries
    private Executor logExecutor = CoreServiceLocator.getLogsFileExecutor();
    // Log writer instance
    private BufferedLogWriter logWriter = new BufferedLogWriter(CoreServiceLocator.getFileDiskOperator());

    private ConfigResolver configResolver = ConfigResolver.getInstance();

    // Disk operator used to clear the stored logs
    private final LogWriterContract diskOperator = CoreServiceLocator.getFileDiskOperator();

    /**
     * Writes a log entry to the disk if logging is enabled and the log level is not disabled.
     *
     * @param level The log level.
     * @param message The log message.
     * @param tag The log tag.
     * @param timestamp The timestamp of the log entry.
     */
    public void writeLog(
            final String level,
            final String message,
            final String tag,
            final long timestamp) {
        // The state and config checks run on the executor thread when the task runs, not when it
        // is queued. An entry queued before the SDK is disabled or logging is turned off is
        // therefore dropped.
        logExecutor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        if (BelmetorStateProvider.getInstance().getState() == BelmetorState.DISABLED) {
                            return;
                        }
                        LoggingConfig loggingConfig = configResolver.getLoggingConfig();
                        if (loggingConfig == null || loggingConfig.getLevel() == 0) {
                            return;
                        }
                        // logWriter is null after applyConfig with level 0, or while no
                        // application context was available to recreate it. Entries are dropped in
                        // that case.
                        BufferedLogWriter writer = logWriter;
                        if (writer != null) {
                            writer.writeLog(level, message, tag, timestamp);
                        }
                    }
                });
    }

    /**
     * Writes a detailed log entry to the disk if logging is enabled and the configured log level
     * is 2.
     *
     * @param level The log level.
     * @param message The log message.
     * @param tag The log tag.
     * @param timestamp The timestamp of the log entry.
     */
    public void writeDetailedLog(
            final String level,
            final String message,
            final String tag,
            final long timestamp) {
        logExecutor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        if (BelmetorStateProvider.getInstance().getState() == BelmetorState.DISABLED) {
                            return;
                        }
                        LoggingConfig loggingConfig = configResolver.getLoggingConfig();
                        // Only level 2 accepts detailed entries. Level 1 accepts writeLog,
                        // writeLogEntry and writeLogsUntil but not this method, and level 0
                        // accepts none.
                        if (loggingConfig == null || loggingConfig.getLevel() != 2) {
                            return;
                        }

                        BufferedLogWriter writer = logWriter;
                        if (writer != null) {
                            writer.writeLog(level, message, tag, timestamp);
                        }
                    }
                });
    }

    /**
     * Writes a log entry to the disk if logging is enabled and the log level is not disabled.
     *
     * @param logInfo The log entry to write.
     */
    public void writeLogEntry(final SessionInfo logInfo) {
        logExecutor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        if (BelmetorStateProvider.getInstance().getState() == BelmetorState.DISABLED) {
                            return;
                        }
                        LoggingConfig loggingConfig = configResolver.getLoggingConfig();
                        if (loggingConfig == null || loggingConfig.getLevel() == 0) {
                            return;
                        }
                        BufferedLogWriter writer = logWriter;
                        if (writer != null) {
                            writer.writeLogEntry(logInfo);
                        }
                    }
                });
    }

    /**
     * Passes the given timestamp to the log writer if logging is enabled and the log level is not
     * disabled.
     *
     * @param timestamp The timestamp to pass to the log writer.
     */
    public void writeLogsUntil(final long timestamp) {
        logExecutor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        if (BelmetorStateProvider.getInstance().getState() == BelmetorState.DISABLED) {
                            return;
                        }
                        LoggingConfig loggingConfig = configResolver.getLoggingConfig();
                        // With level 0 there may be no writer at all, so the flush request is
                        // discarded rather than deferred.
                        if (loggingConfig == null || loggingConfig.getLevel() == 0) {
                            return;
                        }
                        BufferedLogWriter writer = logWriter;
                        if (writer != null) {
                            writer.writeLogsUntil(timestamp);
                        }
                    }
                });
    }

    /**
     * Applies the given logging configuration. If the new configuration's level is disabled, it
     * interrupts the existing log writer, sets it to null and clears the logs. Otherwise it creates
     * a log writer if there is none and the application context is available. If the new
     * configuration's clear-logs flag is true, it clears the logs.
     *
     * @param newConfig The new logging configuration to apply.
     */
    public void applyConfig(final LoggingConfig newConfig) {
        // level 0 means disk logging is disabled
        if (newConfig.getLevel() == 0) {
            if (logWriter != null) {
                // The writer is interrupted before its reference is dropped, so it is stopped
                // rather than just left unreachable.
                logWriter.interrupt();
                logWriter = null;
            }
            // Stored logs are cleared on level 0 even when no writer existed.
            diskOperator.clear();
        } else if (logWriter == null && Belmetor.getApplicationContext() != null) {
            // A writer is only recreated when the application context is available. Otherwise it
            // stays null and every write is dropped until a later applyConfig succeeds.
            logWriter = new BufferedLogWriter(CoreServiceLocator.getFileDiskOperator());
        }

        // This check is independent of the level branch. Level 0 with the clear flag set therefore
        // clears the disk twice.
        if (newConfig.shouldClearLogs()) {
            diskOperator.clear();
        }
    }

    /**
     * Handles the given core event: when the SDK version changed, it flags the current logging
     * configuration and clears the logs.
     *
     * @param sdkCoreEvent The event to handle.
     */
    public void onSdkVersionChanged(IBGSdkCoreEvent sdkCoreEvent) {
        // The event is matched by identity against the singleton instance, and every other event
        // is ignored.
        if (sdkCoreEvent == IBGSdkCoreEvent.SdkVersionChanged.INSTANCE) {
            LoggingConfig loggingConfig = configResolver.getLoggingConfig();
            if (loggingConfig != null) {
                // The flag is set on the config object currently held by the resolver. The clear
                // below runs even when no config exists.
                loggingConfig.setShouldClearLogs(true);
            }
            diskOperator.clear();
        }
    }

}
