package ai.belmetor.apm.configuration;

/**
 * The APM configuration: what the account allows (set from the features response), what the app
 * developer switched on or off, and the limits that bound what is stored and sent.
 */
public interface ApmConfigurationProvider {

    boolean isApmSdkEnabled();

    boolean isApmFeatureAvailable();

    void setApmFeatureAvailable(boolean available);

    boolean isApmEnabled();

    void setApmEnabled(boolean enabled);

    boolean isApmCompanyEnabled();

    boolean isApmSessionEnabled();

    /** Whether the SDK runs the v3 sessions, told at each APM session end. */
    void setV3SessionEnabled(boolean enabled);

    boolean isAutoUiTraceFeatureAvailable();

    void setAutoUiTraceFeatureAvailable(boolean available);

    boolean isAutoUiTraceEnabled();

    void setAutoUiTraceEnabled(boolean enabled);

    boolean isUiTracesCompanyEnabled();

    boolean isUiTraceEnabled();

    boolean isCpUiTraceEnabled();

    boolean isCustomUiTraceFeatureAvailable();

    void setCustomUiTraceFeatureAvailable(boolean available);

    boolean isCustomUiTraceEnabled();

    int getMaxUiTracesCount();

    int getMaxUiTracesPerSession();

    boolean isScreenLoadingFeatureAvailable();

    void setScreenLoadingFeatureAvailable(boolean available);

    boolean isScreenLoadingFeatureEnabled();

    boolean isScreenLoadingEnabled();

    void setScreenLoadingEnabled(boolean enabled);

    boolean shouldWatchUiLoading();

    boolean isEndScreenLoadingFeatureEnabled();

    void setEndScreenLoadingFeatureEnabled(boolean enabled);

    boolean isEndScreenLoadingEnabled();

    boolean isScreenRenderingFeatureAvailable();

    void setScreenRenderingFeatureAvailable(boolean available);

    boolean isScreenRenderingEnabled();

    void setScreenRenderingEnabled(boolean enabled);

    long getToleranceValue();

    void setToleranceValue(long toleranceMillis);

    long frameDelayToleranceMicros();

    int getSlowFramesStoreLimit();

    int getSlowFramesRequestLimit();

    int getFrozenFramesStoreLimit();

    int getFrozenFramesRequestLimit();

    boolean isFragmentSpansFeatureAvailable();

    void setFragmentSpansFeatureAvailable(boolean available);

    boolean isFragmentsEnabled();

    void setFragmentSpansEnabled(boolean enabled);

    boolean isNetworkFeatureAvailable();

    void setNetworkFeatureAvailable(boolean available);

    boolean isNetworkEnabled();

    boolean isNetworkLogsEnabled();

    boolean isGraphQlEnabled();

    void setGraphQlEnabled(boolean enabled);

    boolean isNetworkSpansEnabled();

    void setNetworkSpansEnabled(boolean enabled);

    boolean isNetworkKeywordSanitizationEnabled();

    void setNetworkKeywordSanitizationEnabled(boolean enabled);

    boolean isColdAppLaunchFeatureAvailable();

    void setColdAppLaunchFeatureAvailable(boolean available);

    void setColdAppLaunchEnabled(boolean enabled);

    boolean isColdAppLaunchEnabled();

    boolean isHotAppLaunchFeatureAvailable();

    void setHotAppLaunchFeatureAvailable(boolean available);

    void setHotAppLaunchEnabled(boolean enabled);

    boolean isHotAppLaunchEnabled();

    boolean isWarmAppLaunchFeatureAvailable();

    void setWarmAppLaunchFeatureAvailable(boolean available);

    void setWarmAppLaunchEnabled(boolean enabled);

    boolean isWarmAppLaunchEnabled();

    boolean isEndAppLaunchFeatureAvailable();

    void setEndAppLaunchFeatureAvailable(boolean available);

    /**
     * How many launches a session keeps, for the session and launch type of the given key.
     */
    long getLaunchLimit(String key);

    long getSessionLaunchLimit(String key);

    void setLaunchLimit(long limit);

    boolean isSessionStoreLimitEnabled();

    int getSessionStoreLimit();

    void setSessionStoreLimit(int limit);

    /** W3C trace ids go on network traces; set by the SDK's network interception. */
    boolean isW3CNetworkExternalTraceIdEnabled();

    boolean isAttachingGeneratedW3CExternalTraceIdEnabled();

    boolean isAttachingCapturedW3CExternalTraceIdEnabled();

    /** The app's network log listener sees the network traces. */
    boolean isNetworkLogListenerEnabled();
}
