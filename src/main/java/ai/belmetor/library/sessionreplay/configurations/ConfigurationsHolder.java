package ai.belmetor.library.sessionreplay.configurations;

/**
 * The repro steps and repro screenshots switches that session replay holds.
 */
public interface ConfigurationsHolder {

    int getReproProxyAuthId();

    boolean isReproStepsEnabledSDK();

    void setReproStepsEnabledSDK(boolean reproStepsEnabledSdk);

    boolean isReproScreenShotsEnabledSDK();

    void setReproScreenShotsEnabledSDK(boolean reproScreenShotsEnabledSdk);

    boolean isReproScreenshotsAvailable();

    void setReproScreenshotsAvailable(boolean reproScreenshotsAvailable);

    boolean isReproStepsEnabled();

    boolean isReproScreenshotsEnabled();

    /** True until the first session replay start of this process has been handled. */
    boolean isColdLaunchPending();

    void setColdLaunchPending(boolean coldLaunchPending);
}
