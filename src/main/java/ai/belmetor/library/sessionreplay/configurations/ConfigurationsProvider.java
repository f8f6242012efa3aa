package ai.belmetor.library.sessionreplay.configurations;

import androidx.annotation.Nullable;

/**
 * Read side of the session replay configurations: what the server allows, what the host enabled,
 * and the limits of a session.
 */
public interface ConfigurationsProvider {

    boolean isSdkEnabled();

    boolean isSrAvailable();

    boolean isSessionReplayActive();

    boolean isNetworkLogsAvailable();

    boolean isNetworkLogsEnabled();

    boolean isNetworkLogsReady();

    boolean isIbgLogsAvailable();

    boolean isIbgLogsEnabled();

    boolean isIbgLogsReady();

    boolean isUserStepsAvailable();

    boolean isUserStepsEnabled();

    boolean isUserStepsReady();

    boolean isReproStepsFlag();

    boolean isReproScreenshotsFlag();

    boolean isMonitoringAvailable();

    boolean isCallbackEnabled();

    boolean isScrollingTrigger();

    boolean isScreenshotsDhashEnabled();

    int getSamplingRate();

    int getDuplicatesHammingDistance();

    int getDebouncingDuration();

    int getNetworkLogLimit();

    int getLogLimit(String logType);

    int getMaxLogs();

    int getMaxLogsPerSession();

    float getMaxSessionSize();

    float getMaxScreenshotsSizePerSession();

    float getMaxSdkSize();

    float getScreenshotsCompressionQuality();

    float getScreenshotsCompressionHigh();

    /** The screenshot quality mode: 0 normal, 1 high, 2 grayscale. */
    int getEffectiveReproMode();

    /** The capturing mode: 0 navigation, 1 interactions, 2 frequency. */
    int getEffectiveScreenshotMode();

    @Nullable
    String getSessionLink();

    /**
     * Logs are counted against getMaxLogs over the whole session, so the cooldown window does not
     * end inside one.
     */
    default int getCooldownPeriodSeconds() {
        return Integer.MAX_VALUE;
    }
}
