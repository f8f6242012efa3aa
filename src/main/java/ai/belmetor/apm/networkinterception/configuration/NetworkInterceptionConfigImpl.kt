/*
 * Holds locally persisted network-interception feature flags and combines them with the APM
 * configuration and the platform check from isCurrentPlatformCpProvider. Each var is stored
 * through a preference property with a default. The is* methods AND these flags with apmConfig
 * values. reset and restoreDefaults write the defaults back into storage.
 */
package ai.belmetor.apm.networkinterception.configuration

import ai.belmetor.apm.configuration.ApmConfigurationProvider
import ai.belmetor.apm.configuration.PreferencePropertyFactory
import ai.belmetor.apm.di.DependencyProvider

internal class NetworkInterceptionConfigImpl(
    private val apmConfig: ApmConfigurationProvider,
    preferencePropertyFactory: PreferencePropertyFactory,
    private val isCurrentPlatformCpProvider: DependencyProvider<Boolean>,
) : NetworkInterceptionConfiguration {
    /**
     * Defaults to true when nothing is stored; the stored value is only half of
     * isKeywordSanitizationEnabled.
     */
    override var keywordSanitizationFeatureEnabled: Boolean by preferencePropertyFactory.createProperty(
        IS_KW_SANITIZATION_FEATURE_ENABLED,
        true,
    )

    override var iBGSanitizationKeywords: Set<String> by preferencePropertyFactory.createProperty(
        SANITIZATION_KEYWORDS,
        DEFAULT_SANITIZATION_KEYWORDS,
    )

    override var networkSpansFeatureEnabled: Boolean by preferencePropertyFactory.createProperty(
        NETWORK_SPANS_ENABLED,
        DEFAULT_NETWORK_SPANS_FEATURE_STATE,
    )

    override var cpNativeInterceptionFeatureEnabled: Boolean by preferencePropertyFactory.createProperty(
        CP_NATIVE_INTERCEPTION_ENABLED,
        DEFAULT_CP_NATIVE_INTERCEPTION_STATE,
    )

    /**
     * Both the remote keyword sanitization setting and the local flag must be true.
     */
    override fun isKeywordSanitizationEnabled(): Boolean =
        apmConfig.isNetworkKeywordSanitizationEnabled() && keywordSanitizationFeatureEnabled

    /**
     * On a Cp platform both the cp-native and spans flags are needed; elsewhere only network must
     * be enabled. Example: network on, Cp, cpNative true, spans false gives false, while the same
     * flags on a non-Cp platform give true.
     */
    override fun isSpansSanitizationEnabled(): Boolean =
        isEnabledForPlatform(cpNativeInterceptionFeatureEnabled && networkSpansFeatureEnabled)

    /**
     * The provider is invoked on each call, so the platform answer is never cached here.
     */
    override fun isEnabledForNonCpPlatform(): Boolean =
        isApmNetworkEnabled() && !isCurrentPlatformCpProvider.invoke()

    override fun isCpNativeEnabled(): Boolean = isEnabledForPlatform(cpNativeInterceptionFeatureEnabled)

    /**
     * The flag argument matters only on a Cp platform; on any other platform the result is just
     * isApmNetworkEnabled().
     */
    private fun isEnabledForPlatform(cpFeatureEnabledOnFlutter: Boolean): Boolean =
        isApmNetworkEnabled() &&
            // if it is CP and the CP feature is enabled, or if it is non-CP
            (!isCurrentPlatformCpProvider.invoke() || cpFeatureEnabledOnFlutter)

    /**
     * Unlike isCpNativeEnabled, this ignores the platform, so it can be true on a non-Cp platform.
     */
    override fun isCpNativeInterceptionActive(): Boolean = isApmNetworkEnabled() && cpNativeInterceptionFeatureEnabled

    /**
     * Needs the platform-aware cp-native check plus the remote spans setting.
     */
    override fun isNetworkSpansEnabled(): Boolean = isCpNativeEnabled() && apmConfig.isNetworkSpansEnabled()

    private fun isApmNetworkEnabled(): Boolean = apmConfig.isNetworkEnabled()

    override fun resetSanitizationKeywords() {
        // The default set is fetched from SanitizationKeywordsProvider on each access through the
        // getter, then stored.
        iBGSanitizationKeywords = DEFAULT_SANITIZATION_KEYWORDS
    }

    /**
     * Restores the keyword sanitization state and keywords to their defaults
     */
    fun restoreDefaults() {
        // Resets only sanitization state; reset additionally restores the spans and cp-native
        // flags.
        keywordSanitizationFeatureEnabled = DEFAULT_KEYWORD_SANITIZATION_STATE
        resetSanitizationKeywords()
    }

    override fun reset() {
        restoreDefaults()
        networkSpansFeatureEnabled = DEFAULT_NETWORK_SPANS_FEATURE_STATE
        cpNativeInterceptionFeatureEnabled = DEFAULT_CP_NATIVE_INTERCEPTION_STATE
    }

    private companion object {
        const val IS_KW_SANITIZATION_FEATURE_ENABLED = "IS_KW_SANITIZATION_FEATURE_ENABLED"
        const val DEFAULT_KEYWORD_SANITIZATION_STATE = true

        const val SANITIZATION_KEYWORDS = "SANITIZATION_KEYWORDS"
        /**
         * A computed getter rather than a constant, so every use asks the provider again.
         */
        val DEFAULT_SANITIZATION_KEYWORDS: Set<String>
            get() = SanitizationKeywordsProvider.defaultKeywords()

        const val NETWORK_SPANS_ENABLED = "network_spans_enabled"
        const val DEFAULT_NETWORK_SPANS_FEATURE_STATE = false

        const val CP_NATIVE_INTERCEPTION_ENABLED = "cp_native_interception_enabled"
        const val DEFAULT_CP_NATIVE_INTERCEPTION_STATE = true
    }
}
