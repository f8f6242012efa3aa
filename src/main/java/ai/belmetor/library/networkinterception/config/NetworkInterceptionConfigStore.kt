/*
 * Keeps the backend network interception settings in preferences and combines them with in-memory
 * SDK toggles and the global "BELMETOR" feature state into the switches that interceptors read.
 * Most settings keep a PreferencesProperty field, which the reset methods use to clear the
 * setting, next to a delegated property used for reads and writes. The derived switches form a
 * chain: networkInterceptionEnabled gates networkInterceptionV2Enabled, which in turn gates manual
 * sanitization and the V2 interceptor check. The reset methods nest: reset calls
 * resetV2InterceptionFlags, which calls resetV2SanitizationFlags, and reset ends with
 * resetAutoMasking.
 */
package ai.belmetor.library.networkinterception.config

import ai.belmetor.library.Feature
import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.internal.sharedpreferences.PreferencesProperty
import ai.belmetor.library.internal.sharedpreferences.PreferencesPropertyFactory
import ai.belmetor.library.percentagefeatures.PercentageFeature
import ai.belmetor.library.percentagefeatures.resolvePercentages
import ai.belmetor.library.util.BitFlagUtils

/**
 * Persists the backend network settings in preferences. The effective switches combine them with
 * in-memory SDK toggles and the global "BELMETOR" feature state.
 */
internal class NetworkInterceptionConfigStore(preferencesPropertyFactory: PreferencesPropertyFactory) : IBGNetworkInterceptionConfigurationProvider {
    /**
     * Stored auto-masking availability. The default PercentageFeature has beValue 0.0, while the
     * V2 interception default below uses 1.0.
     */
    private val autoMaskingPercentageFeatureProperty: PreferencesProperty<PercentageFeature?> =
        preferencesPropertyFactory.create(
            key = "AUTOMASKING_AVAILABLE",
            defaultValue = PercentageFeature().apply { beValue = 0.0 },
        )
    private var autoMaskingPercentageFeature by autoMaskingPercentageFeatureProperty

    private val v2InterceptionPercentageFeatureProperty: PreferencesProperty<PercentageFeature?> =
        preferencesPropertyFactory.create(
            key = "V2_INTERCEPTION_AVAILABLE",
            defaultValue = PercentageFeature().apply { beValue = 1.0 },
        )
    private var v2InterceptionPercentageFeature by v2InterceptionPercentageFeatureProperty

    /**
     * The default here is a bare PercentageFeature with no beValue set, unlike the two features
     * above.
     */
    private val w3CNetworkExternalTraceIdPercentageFeatureProperty: PreferencesProperty<PercentageFeature?> =
        preferencesPropertyFactory.create(
            key = "W3C_EXTERNAL_TRACE_ID_AVAILABLE",
            defaultValue = PercentageFeature(),
        )
    private var w3CNetworkExternalTraceIdPercentageFeature by w3CNetworkExternalTraceIdPercentageFeatureProperty

    /**
     * The two W3C attaching flags only take effect together with the W3C trace id feature, as the
     * isAttaching...Enabled methods below require.
     */
    private val attachingGeneratedW3CExternalTraceIdFeatureAvailableProperty: PreferencesProperty<Boolean> =
        preferencesPropertyFactory.create(
            key = "GENERATED_W3C_ATTACHING_AVAILABLE",
            defaultValue = false,
        )
    override var isAttachingGeneratedW3CExternalTraceIdFeatureAvailable: Boolean
        by attachingGeneratedW3CExternalTraceIdFeatureAvailableProperty

    private val attachingCapturedW3CExternalTraceIdFeatureAvailableProperty: PreferencesProperty<Boolean> =
        preferencesPropertyFactory.create(
            key = "CAPTURED_W3C_ATTACHING_AVAILABLE",
            defaultValue = false,
        )
    override var isAttachingCapturedW3CExternalTraceIdFeatureAvailable: Boolean
        by attachingCapturedW3CExternalTraceIdFeatureAvailableProperty

    /**
     * This is delegated directly and no PreferencesProperty field is kept, so none of the reset
     * methods clear it. The applier writes it on every parse instead.
     */
    override var v2MaxAllowedBodySizeBytes: Long by preferencesPropertyFactory.create(
        key = "V2_MAX_BODY_SIZE",
        defaultValue = 10_240L,
    )

    // Default interceptor state 7: enabled with request and response body capturing
    private val v2OkHttpInterceptorBEStateProperty: PreferencesProperty<Int> =
        preferencesPropertyFactory.create(
            key = "V2_OK_HTTP_STATE",
            defaultValue = 7,
        )
    /**
     * Holds the bit flags described above. The default 7 has all three flags set.
     */
    override var v2OkHttpInterceptorBEState: Int by v2OkHttpInterceptorBEStateProperty

    private val v2UrlConnectionInterceptorBEStateProperty: PreferencesProperty<Int> =
        preferencesPropertyFactory.create(
            key = "V2_URL_CONNECTION_STATE",
            defaultValue = 7,
        )
    override var v2UrlConnectionInterceptorBEState: Int by v2UrlConnectionInterceptorBEStateProperty

    private val v2GrpcInterceptorBEStateProperty: PreferencesProperty<Int> =
        preferencesPropertyFactory.create(
            key = "V2_GRPC_STATE",
            defaultValue = 7,
        )
    override var v2GrpcInterceptorBEState: Int by v2GrpcInterceptorBEStateProperty

    private val v2GqlFeatureAvailableProperty: PreferencesProperty<Boolean> =
        preferencesPropertyFactory.create(
            key = "V2_GQL_FEATURE_AVAILABLE",
            defaultValue = false,
        )
    override var v2GqlFeatureAvailable: Boolean by v2GqlFeatureAvailableProperty

    private val v2ManualSanitizationAvailableProperty: PreferencesProperty<Boolean> =
        preferencesPropertyFactory.create(
            key = "V2_MANUAL_SANITIZATION_AVAILABLE",
            defaultValue = true,
        )
    override var v2ManualSanitizationAvailable: Boolean by v2ManualSanitizationAvailableProperty

    private val v2InstabugSanitizationQueryParamsProperty: PreferencesProperty<Set<String>> =
        preferencesPropertyFactory.create(
            key = "V2_INSTABUG_SANITIZATION_QUERY_PARAMS",
            defaultValue = NetworkInterceptionDefaults.defaultSanitizationQueryParams(),
        )
    override var v2InstabugSanitizationQueryParams: Set<String> by v2InstabugSanitizationQueryParamsProperty

    /**
     * This is an in-memory field and is not persisted. It starts as true on each new store, and no
     * reset method changes it.
     */
    override var isAutoMaskingSDKEnabled: Boolean = true

    private val autoMaskingBEHeaderKeysProperty: PreferencesProperty<Set<String>> =
        preferencesPropertyFactory.create(
            key = "AUTOMASKING_HEADER_KEYS",
            defaultValue = NetworkInterceptionDefaults.defaultAutoMaskingHeaderKeys(),
        )
    override var autoMaskingBEHeaderKeys: Set<String> by autoMaskingBEHeaderKeysProperty

    private val autoMaskingBEQueryKeysProperty: PreferencesProperty<Set<String>> =
        preferencesPropertyFactory.create(
            key = "AUTOMASKING_QUERY_KEYS",
            defaultValue = NetworkInterceptionDefaults.defaultAutoMaskingQueryKeys(),
        )
    override var autoMaskingBEQueryKeys: Set<String> by autoMaskingBEQueryKeysProperty

    /**
     * Uses the same "log_body" key that the applier reads from the backend config. It defaults to
     * true.
     */
    private val networkLogBodyEnabledByBEProperty: PreferencesProperty<Boolean> =
        preferencesPropertyFactory.create("log_body", true)
    override var isNetworkLogBodyEnabledByBE: Boolean by networkLogBodyEnabledByBEProperty
    /**
     * This is in-memory like isAutoMaskingSDKEnabled and is not cleared by reset.
     */
    override var isNetworkLogBodyEnabledBySDK: Boolean = true

    override fun isAutoMaskingAvailable(): Boolean {
        // A stored null counts as unavailable. Otherwise the stored PercentageFeature decides.
        return autoMaskingPercentageFeature?.isEnabled() ?: false
    }

    override fun isAutoMaskingEnabled(): Boolean {
        // Both the backend availability and the SDK toggle must be true.
        return isAutoMaskingAvailable() && isAutoMaskingSDKEnabled
    }

    override val networkInterceptionEnabled: Boolean
        get() = isNetworkInterceptionFeatureEnabled()

    override val networkInterceptionV2Enabled: Boolean
        get() = networkInterceptionEnabled && isV2InterceptionFeatureAvailable

    override val v2ManualSanitizationEnabled: Boolean
        get() = networkInterceptionV2Enabled && v2ManualSanitizationAvailable

    override fun isV1InterceptorEnabled(interceptorState: Int): Boolean {
        // V1 stays on unless V2 takes over, which happens when V2 is enabled and the given state
        // has flag 1. For example, with V2 enabled, state 7 turns V1 off and state 6 leaves it on.
        // With V2 disabled, V1 follows networkInterceptionEnabled for any state.
        val nextGenEnabled = !networkInterceptionV2Enabled ||
            !BitFlagUtils.hasFlag(interceptorState, 1)

        return networkInterceptionEnabled && nextGenEnabled
    }

    override fun isV2InterceptorEnabled(configState: Int): Boolean {
        // This complements isV1InterceptorEnabled. For the same state the two are never both true,
        // and both are false when networkInterceptionEnabled is false.
        return networkInterceptionV2Enabled &&
            BitFlagUtils.hasFlag(configState, 1)
    }

    override val shouldCaptureNetworkBodyLogs: Boolean
        get() = isNetworkLogBodyEnabledBySDK && isNetworkLogBodyEnabledByBE

    override fun isW3CNetworkExternalTraceIdEnabled(): Boolean {
        // A stored null counts as disabled.
        return w3CNetworkExternalTraceIdPercentageFeature?.isEnabled() ?: false
    }

    override fun isAttachingGeneratedW3CExternalTraceIdEnabled(): Boolean {
        // Each attaching switch needs its own stored flag and the W3C trace id feature to be on.
        return isAttachingGeneratedW3CExternalTraceIdFeatureAvailable && isW3CNetworkExternalTraceIdEnabled()
    }

    override fun isAttachingCapturedW3CExternalTraceIdEnabled(): Boolean {
        return isAttachingCapturedW3CExternalTraceIdFeatureAvailable && isW3CNetworkExternalTraceIdEnabled()
    }

    override fun setAutoMaskingFeatureAvailabilityPercentage(percentage: Double) {
        // Builds a new PercentageFeature and copies the stored state into it through a
        // toJson/fromJson round trip. It then applies the percentage and assigns the result, which
        // writes it through the delegate. If nothing is stored, the percentage is applied to a
        // fresh feature.
        autoMaskingPercentageFeature = PercentageFeature().also { newFeature ->
            autoMaskingPercentageFeature?.let { currentFeature ->
                newFeature.fromJson(currentFeature.toJson())
            }

            newFeature.resolvePercentages(percentage)
        }
    }

    override fun setV2InterceptionFeatureAvailabilityPercentage(percentage: Double) {
        // The feature is changed in place and then assigned back, because only the assignment goes
        // through the delegate and persists the change.
        v2InterceptionPercentageFeature = v2InterceptionPercentageFeature?.also { feature ->
            feature.resolvePercentages(percentage)
        }
    }

    override fun setW3CNetworkExternalTraceIdFeatureAvailabilityPercentage(percentage: Double) {
        w3CNetworkExternalTraceIdPercentageFeature =
            w3CNetworkExternalTraceIdPercentageFeature?.also { feature ->
                feature.resolvePercentages(percentage)
            }
    }

    /**
     * Clears every backend setting that has a property field. It leaves v2MaxAllowedBodySizeBytes
     * and both in-memory SDK toggles unchanged.
     */
    override fun reset() {
        resetV2InterceptionFlags()
        w3CNetworkExternalTraceIdPercentageFeatureProperty.clear()
        attachingGeneratedW3CExternalTraceIdFeatureAvailableProperty.clear()
        attachingCapturedW3CExternalTraceIdFeatureAvailableProperty.clear()
        networkLogBodyEnabledByBEProperty.clear()
        resetAutoMasking()
    }

    override fun resetAutoMasking() {
        autoMaskingPercentageFeatureProperty.clear()
        autoMaskingBEQueryKeysProperty.clear()
        autoMaskingBEHeaderKeysProperty.clear()
    }

    /**
     * Sanitization is cleared first, then V2 availability, the three interceptor states and the
     * GQL flag.
     */
    override fun resetV2InterceptionFlags() {
        resetV2SanitizationFlags()
        v2InterceptionPercentageFeatureProperty.clear()
        v2OkHttpInterceptorBEStateProperty.clear()
        v2UrlConnectionInterceptorBEStateProperty.clear()
        v2GrpcInterceptorBEStateProperty.clear()
        v2GqlFeatureAvailableProperty.clear()
    }

    override fun resetV2SanitizationFlags() {
        v2ManualSanitizationAvailableProperty.clear()
        v2InstabugSanitizationQueryParamsProperty.clear()
    }

    override val isV2InterceptionFeatureAvailable: Boolean
        get() = v2InterceptionPercentageFeature?.isEnabled() ?: true

    private fun isNetworkInterceptionFeatureEnabled(): Boolean {
        // Only Feature.State.ENABLED counts. Any other state turns off networkInterceptionEnabled
        // and every switch built on it, but not auto-masking or the W3C switches.
        return InstabugCore.getFeatureState("BELMETOR") == Feature.State.ENABLED
    }
}
