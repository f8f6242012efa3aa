/*
 * Holds every APM switch and limit in memory and answers whether each feature may run. Two kinds
 * of flags meet here: the account's availability flags, which the configuration settings write
 * from the features response, and the developer's switches, which the public setters write. The
 * feature checks combine them with a parent check: APM gates UI traces, screen rendering,
 * fragments, launches and network, auto UI traces gate screen loading, and screen loading gates
 * its end call. Limits are stored raw and passed through the constraint applier on every read, and
 * every field is volatile so a write on one thread is seen by readers on others.
 */
package ai.belmetor.apm.configuration

import ai.belmetor.library.Belmetor
import ai.belmetor.library.networkinterception.config.IBGNetworkInterceptionConfigurationProvider
import ai.belmetor.library.util.LimitConstraintApplier

/**
 * The APM configuration held in memory. The `*FeatureAvailable` flags come from the features
 * response (see [ConfigurationSettingsImpl]) and start off; the developer's switches start on. A
 * feature is enabled when the SDK runs, APM is enabled, and both the account and the developer
 * allow the feature. Limits are constrained on every read.
 */
class ConfigurationProviderImpl(
    private val limitConstraintApplier: LimitConstraintApplier,
    private val networkInterceptionConfigurationProvider: IBGNetworkInterceptionConfigurationProvider,
) : ApmConfigurationProvider, SessionSettings {

    /**
     * Availability flags start false, so until the features response has been applied every gated
     * feature reads as off.
     */
    @Volatile private var apmFeatureAvailable = false
    /**
     * Developer switches start true, so a feature runs as soon as the account allows it unless the
     * developer turns it off.
     */
    @Volatile private var apmUserEnabled = true
    @Volatile private var autoUiTraceFeatureAvailable = false
    @Volatile private var autoUiTraceUserEnabled = true
    @Volatile private var customUiTraceFeatureAvailable = false
    @Volatile private var screenLoadingFeatureAvailable = false
    @Volatile private var screenLoadingUserEnabled = true
    @Volatile private var endScreenLoadingFeatureAvailable = false
    @Volatile private var screenRenderingFeatureAvailable = false
    @Volatile private var screenRenderingUserEnabled = true
    @Volatile private var fragmentSpansFeatureAvailable = false
    @Volatile private var fragmentSpansUserEnabled = true
    @Volatile private var networkFeatureAvailable = false
    /**
     * GraphQL, network spans and keyword sanitization are single flags set straight from the
     * features response, with no developer switch and no APM gate; sanitization and GraphQL start
     * on, spans start off.
     */
    @Volatile private var graphQlEnabled = true
    @Volatile private var networkSpansEnabled = false
    @Volatile private var networkKeywordSanitizationEnabled = true
    @Volatile private var coldAppLaunchFeatureAvailable = false
    @Volatile private var coldAppLaunchUserEnabled = true
    @Volatile private var hotAppLaunchFeatureAvailable = false
    @Volatile private var hotAppLaunchUserEnabled = true
    @Volatile private var warmAppLaunchFeatureAvailable = false
    @Volatile private var warmAppLaunchUserEnabled = true
    @Volatile private var endAppLaunchFeatureAvailable = false
    /**
     * Frame delay tolerance in milliseconds; the default of 0 stays until the "tolerance_ms" key
     * is applied.
     */
    @Volatile private var toleranceValueMillis = DEFAULT_TOLERANCE_MILLIS
    @Volatile private var launchLimit = DEFAULT_LAUNCH_LIMIT
    @Volatile private var sessionStoreLimit = DEFAULT_SESSION_STORE_LIMIT
    /**
     * Session bookkeeping written through SessionSettings; reset clears the first-session mark and
     * the dropped count, and leaves v3SessionEnabled as it is.
     */
    @Volatile private var firstSessionMarked = false
    @Volatile private var v3SessionEnabled = false
    @Volatile private var droppedSessionsCount = 0

    /**
     * The SDK-side half of APM: the developer's APM switch and the library's own enabled state
     * must both be on, and the account flag is not consulted here.
     */
    override fun isApmSdkEnabled(): Boolean = apmUserEnabled && Belmetor.isEnabled()

    override fun isApmFeatureAvailable(): Boolean = apmFeatureAvailable

    override fun setApmFeatureAvailable(available: Boolean) {
        apmFeatureAvailable = available
    }

    /**
     * The root of the gated checks below; with the account flag off this is false whatever the
     * developer set.
     */
    override fun isApmEnabled(): Boolean = apmFeatureAvailable && isApmSdkEnabled()

    override fun setApmEnabled(enabled: Boolean) {
        apmUserEnabled = enabled
    }

    /**
     * Reports the account flag alone, so it can be true while APM is off locally.
     */
    override fun isApmCompanyEnabled(): Boolean = apmFeatureAvailable

    override fun isApmSessionEnabled(): Boolean = isApmEnabled()

    override fun setV3SessionEnabled(enabled: Boolean) {
        v3SessionEnabled = enabled
    }

    override fun isAutoUiTraceFeatureAvailable(): Boolean = autoUiTraceFeatureAvailable

    override fun setAutoUiTraceFeatureAvailable(available: Boolean) {
        autoUiTraceFeatureAvailable = available
    }

    /**
     * Example: with APM available and on, "ui.enabled" true and the developer switch left at true,
     * this gives true; setAutoUiTraceEnabled(false) makes it false, and through the chain also
     * screen loading and end screen loading.
     */
    override fun isAutoUiTraceEnabled(): Boolean =
        isApmEnabled() && autoUiTraceFeatureAvailable && autoUiTraceUserEnabled

    override fun setAutoUiTraceEnabled(enabled: Boolean) {
        autoUiTraceUserEnabled = enabled
    }

    /**
     * The raw account flag for auto UI traces, with no APM or developer gate.
     */
    override fun isUiTracesCompanyEnabled(): Boolean = autoUiTraceFeatureAvailable

    override fun isUiTraceEnabled(): Boolean = isAutoUiTraceEnabled()

    override fun isCpUiTraceEnabled(): Boolean = isAutoUiTraceEnabled()

    override fun isCustomUiTraceFeatureAvailable(): Boolean = customUiTraceFeatureAvailable

    override fun setCustomUiTraceFeatureAvailable(available: Boolean) {
        customUiTraceFeatureAvailable = available
    }

    override fun isCustomUiTraceEnabled(): Boolean = isApmEnabled() && customUiTraceFeatureAvailable

    /**
     * The defaults are fixed constants, so only the applier's result can change what callers see,
     * and the applier is asked anew on each call.
     */
    override fun getMaxUiTracesCount(): Int = limitConstraintApplier.applyConstraints(DEFAULT_UI_TRACES_STORE_LIMIT)

    override fun getMaxUiTracesPerSession(): Int =
        limitConstraintApplier.applyConstraints(DEFAULT_UI_TRACES_SESSION_LIMIT)

    override fun isScreenLoadingFeatureAvailable(): Boolean = screenLoadingFeatureAvailable

    override fun setScreenLoadingFeatureAvailable(available: Boolean) {
        screenLoadingFeatureAvailable = available
    }

    /**
     * Returns the account flag only; the gated answer comes from isScreenLoadingEnabled.
     */
    override fun isScreenLoadingFeatureEnabled(): Boolean = screenLoadingFeatureAvailable

    /**
     * Three conditions: auto UI traces enabled (which itself needs APM), the account's screen
     * loading flag and the developer's switch.
     */
    override fun isScreenLoadingEnabled(): Boolean =
        isAutoUiTraceEnabled() && screenLoadingFeatureAvailable && screenLoadingUserEnabled

    override fun setScreenLoadingEnabled(enabled: Boolean) {
        screenLoadingUserEnabled = enabled
    }

    override fun shouldWatchUiLoading(): Boolean = isScreenLoadingEnabled()

    override fun isEndScreenLoadingFeatureEnabled(): Boolean = endScreenLoadingFeatureAvailable

    override fun setEndScreenLoadingFeatureEnabled(enabled: Boolean) {
        endScreenLoadingFeatureAvailable = enabled
    }

    /**
     * End screen loading has no developer switch of its own; it follows screen loading plus its
     * account flag.
     */
    override fun isEndScreenLoadingEnabled(): Boolean = isScreenLoadingEnabled() && endScreenLoadingFeatureAvailable

    override fun isScreenRenderingFeatureAvailable(): Boolean = screenRenderingFeatureAvailable

    override fun setScreenRenderingFeatureAvailable(available: Boolean) {
        screenRenderingFeatureAvailable = available
    }

    /**
     * Screen rendering hangs directly off APM, not off auto UI traces, so turning auto UI traces
     * off leaves it running.
     */
    override fun isScreenRenderingEnabled(): Boolean =
        isApmEnabled() && screenRenderingFeatureAvailable && screenRenderingUserEnabled

    override fun setScreenRenderingEnabled(enabled: Boolean) {
        screenRenderingUserEnabled = enabled
    }

    override fun getToleranceValue(): Long = toleranceValueMillis

    override fun setToleranceValue(toleranceMillis: Long) {
        toleranceValueMillis = toleranceMillis
    }

    /**
     * Converts the stored milliseconds to microseconds: a tolerance of 16 ms gives 16000 µs.
     */
    override fun frameDelayToleranceMicros(): Long = toleranceValueMillis * 1000

    /**
     * Slow and frozen frames share the same defaults, 1000 stored and 200 per request, each
     * constrained on read.
     */
    override fun getSlowFramesStoreLimit(): Int = limitConstraintApplier.applyConstraints(DEFAULT_FRAMES_STORE_LIMIT)

    override fun getSlowFramesRequestLimit(): Int = limitConstraintApplier.applyConstraints(DEFAULT_FRAMES_REQUEST_LIMIT)

    override fun getFrozenFramesStoreLimit(): Int = limitConstraintApplier.applyConstraints(DEFAULT_FRAMES_STORE_LIMIT)

    override fun getFrozenFramesRequestLimit(): Int = limitConstraintApplier.applyConstraints(DEFAULT_FRAMES_REQUEST_LIMIT)

    override fun isFragmentSpansFeatureAvailable(): Boolean = fragmentSpansFeatureAvailable

    override fun setFragmentSpansFeatureAvailable(available: Boolean) {
        fragmentSpansFeatureAvailable = available
    }

    override fun isFragmentsEnabled(): Boolean =
        isApmEnabled() && fragmentSpansFeatureAvailable && fragmentSpansUserEnabled

    override fun setFragmentSpansEnabled(enabled: Boolean) {
        fragmentSpansUserEnabled = enabled
    }

    override fun isNetworkFeatureAvailable(): Boolean = networkFeatureAvailable

    override fun setNetworkFeatureAvailable(available: Boolean) {
        networkFeatureAvailable = available
    }

    /**
     * Network capture needs APM and the account flag only; there is no developer switch for it,
     * and both log checks below return the same answer.
     */
    override fun isNetworkEnabled(): Boolean = isApmEnabled() && networkFeatureAvailable

    override fun isNetworkLogsEnabled(): Boolean = isNetworkEnabled()

    override fun isNetworkLogListenerEnabled(): Boolean = isNetworkEnabled()

    /**
     * The three W3C trace id checks combine APM with the network interception provider's own flags
     * and do not look at the network feature flag.
     */
    override fun isW3CNetworkExternalTraceIdEnabled(): Boolean =
        isApmEnabled() && networkInterceptionConfigurationProvider.isW3CNetworkExternalTraceIdEnabled()

    override fun isAttachingGeneratedW3CExternalTraceIdEnabled(): Boolean =
        isApmEnabled() && networkInterceptionConfigurationProvider.isAttachingGeneratedW3CExternalTraceIdEnabled()

    override fun isAttachingCapturedW3CExternalTraceIdEnabled(): Boolean =
        isApmEnabled() && networkInterceptionConfigurationProvider.isAttachingCapturedW3CExternalTraceIdEnabled()

    override fun isGraphQlEnabled(): Boolean = graphQlEnabled

    override fun setGraphQlEnabled(enabled: Boolean) {
        graphQlEnabled = enabled
    }

    override fun isNetworkSpansEnabled(): Boolean = networkSpansEnabled

    override fun setNetworkSpansEnabled(enabled: Boolean) {
        networkSpansEnabled = enabled
    }

    override fun isNetworkKeywordSanitizationEnabled(): Boolean = networkKeywordSanitizationEnabled

    override fun setNetworkKeywordSanitizationEnabled(enabled: Boolean) {
        networkKeywordSanitizationEnabled = enabled
    }

    override fun isColdAppLaunchFeatureAvailable(): Boolean = coldAppLaunchFeatureAvailable

    override fun setColdAppLaunchFeatureAvailable(available: Boolean) {
        coldAppLaunchFeatureAvailable = available
    }

    override fun setColdAppLaunchEnabled(enabled: Boolean) {
        coldAppLaunchUserEnabled = enabled
    }

    override fun isColdAppLaunchEnabled(): Boolean =
        isApmEnabled() && coldAppLaunchFeatureAvailable && coldAppLaunchUserEnabled

    override fun isHotAppLaunchFeatureAvailable(): Boolean = hotAppLaunchFeatureAvailable

    override fun setHotAppLaunchFeatureAvailable(available: Boolean) {
        hotAppLaunchFeatureAvailable = available
    }

    override fun setHotAppLaunchEnabled(enabled: Boolean) {
        hotAppLaunchUserEnabled = enabled
    }

    override fun isHotAppLaunchEnabled(): Boolean =
        isApmEnabled() && hotAppLaunchFeatureAvailable && hotAppLaunchUserEnabled

    override fun isWarmAppLaunchFeatureAvailable(): Boolean = warmAppLaunchFeatureAvailable

    override fun setWarmAppLaunchFeatureAvailable(available: Boolean) {
        warmAppLaunchFeatureAvailable = available
    }

    override fun setWarmAppLaunchEnabled(enabled: Boolean) {
        warmAppLaunchUserEnabled = enabled
    }

    override fun isWarmAppLaunchEnabled(): Boolean =
        isApmEnabled() && warmAppLaunchFeatureAvailable && warmAppLaunchUserEnabled

    override fun isEndAppLaunchFeatureAvailable(): Boolean = endAppLaunchFeatureAvailable

    override fun setEndAppLaunchFeatureAvailable(available: Boolean) {
        endAppLaunchFeatureAvailable = available
    }

    /**
     * Both launch getters return the same constrained limit whatever the key, 100 until
     * "launches.limit" is applied.
     */
    override fun getLaunchLimit(key: String?): Long = limitConstraintApplier.applyConstraints(launchLimit)

    override fun getSessionLaunchLimit(key: String?): Long = limitConstraintApplier.applyConstraints(launchLimit)

    override fun setLaunchLimit(limit: Long) {
        launchLimit = limit
    }

    /**
     * Tests the raw stored value before constraints: a stored limit of 0 or below reports the
     * store limit as off.
     */
    override fun isSessionStoreLimitEnabled(): Boolean = sessionStoreLimit > 0

    override fun getSessionStoreLimit(): Int = limitConstraintApplier.applyConstraints(sessionStoreLimit)

    override fun setSessionStoreLimit(limit: Int) {
        sessionStoreLimit = limit
    }

    /**
     * Forgets the session bookkeeping (first session mark, dropped sessions) when APM stops.
     */
    override fun reset() {
        // Only the session bookkeeping is cleared; feature flags, switches and limits keep their
        // values until the next configuration is applied.
        firstSessionMarked = false
        droppedSessionsCount = 0
    }

    override fun markFirstSession() {
        firstSessionMarked = true
    }

    override fun addDroppedSessionsCount(count: Int) {
        droppedSessionsCount += count
    }

    /**
     * Fallbacks used before the features response arrives, and fixed values for the limits that no
     * key sets.
     */
    private companion object {
        const val DEFAULT_TOLERANCE_MILLIS = 0L
        const val DEFAULT_LAUNCH_LIMIT = 100L
        const val DEFAULT_SESSION_STORE_LIMIT = 100
        const val DEFAULT_UI_TRACES_STORE_LIMIT = 1000
        const val DEFAULT_UI_TRACES_SESSION_LIMIT = 100
        const val DEFAULT_FRAMES_STORE_LIMIT = 1000
        const val DEFAULT_FRAMES_REQUEST_LIMIT = 200
    }
}
