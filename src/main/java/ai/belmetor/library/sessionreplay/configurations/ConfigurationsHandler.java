package ai.belmetor.library.sessionreplay.configurations;

/**
 * Write side of the session replay configurations: the host's switches and modes.
 */
public interface ConfigurationsHandler {

    void setSdkEnabled(boolean sdkEnabled);

    void setSessionReplayEnabled(boolean sessionReplayEnabled);

    void setNetworkLogsEnabled(boolean networkLogsEnabled);

    void setIbgLogsEnabled(boolean ibgLogsEnabled);

    void setUserStepsEnabled(boolean userStepsEnabled);

    void setMaxLogsPerSession(int maxLogsPerSession);

    void setReproMode(int reproMode);

    void setScreenshotMode(int screenshotMode);
}
