package ai.belmetor.apm.networkinterception.configuration

/**
 * The APM side of network interception: which interceptors run and how logs are sanitized.
 */
interface NetworkInterceptionConfiguration {
    var keywordSanitizationFeatureEnabled: Boolean
    var iBGSanitizationKeywords: Set<String>
    var networkSpansFeatureEnabled: Boolean
    var cpNativeInterceptionFeatureEnabled: Boolean

    /** Query parameters named by the keywords are filtered out of captured URLs. */
    fun isKeywordSanitizationEnabled(): Boolean

    fun isSpansSanitizationEnabled(): Boolean

    /** The native interceptors (OkHttp, URLConnection, gRPC) run off cross-platform SDKs. */
    fun isEnabledForNonCpPlatform(): Boolean

    fun isCpNativeEnabled(): Boolean

    fun isCpNativeInterceptionActive(): Boolean

    fun isNetworkSpansEnabled(): Boolean

    fun resetSanitizationKeywords()

    fun reset()
}
