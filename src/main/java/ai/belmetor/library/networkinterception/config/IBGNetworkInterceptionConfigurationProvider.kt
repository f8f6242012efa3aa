/*
 * Declares the network interception settings that the implementation keeps. The mutable properties
 * hold backend values and SDK toggles. The read-only properties and the query methods give the
 * switches the implementation works out from them. Three setters take a percentage as a Double,
 * and four reset methods clear the settings, either all at once or by group.
 */
package ai.belmetor.library.networkinterception.config

/**
 * The network interception settings: backend values, in-memory SDK toggles and the switches
 * derived from them.
 */
interface IBGNetworkInterceptionConfigurationProvider {
    /**
     * Availability is kept per W3C attach mode, apart from the isAttaching…Enabled methods, which
     * give whether each mode is enabled.
     */
    var isAttachingGeneratedW3CExternalTraceIdFeatureAvailable: Boolean
    var isAttachingCapturedW3CExternalTraceIdFeatureAvailable: Boolean
    var v2MaxAllowedBodySizeBytes: Long
    var v2OkHttpInterceptorBEState: Int
    var v2UrlConnectionInterceptorBEState: Int
    var v2GrpcInterceptorBEState: Int
    var v2GqlFeatureAvailable: Boolean
    var v2ManualSanitizationAvailable: Boolean
    var v2InstabugSanitizationQueryParams: Set<String>
    var isAutoMaskingSDKEnabled: Boolean
    var autoMaskingBEHeaderKeys: Set<String>
    var autoMaskingBEQueryKeys: Set<String>
    /**
     * Body capture has a backend flag and an SDK flag, and shouldCaptureNetworkBodyLogs gives the
     * switch to read.
     */
    var isNetworkLogBodyEnabledByBE: Boolean
    var isNetworkLogBodyEnabledBySDK: Boolean
    val networkInterceptionEnabled: Boolean
    val networkInterceptionV2Enabled: Boolean
    val v2ManualSanitizationEnabled: Boolean
    val shouldCaptureNetworkBodyLogs: Boolean
    val isV2InterceptionFeatureAvailable: Boolean

    fun isAutoMaskingAvailable(): Boolean
    fun isAutoMaskingEnabled(): Boolean
    fun isV1InterceptorEnabled(interceptorState: Int): Boolean
    fun isV2InterceptorEnabled(configState: Int): Boolean
    fun isW3CNetworkExternalTraceIdEnabled(): Boolean
    fun isAttachingGeneratedW3CExternalTraceIdEnabled(): Boolean
    fun isAttachingCapturedW3CExternalTraceIdEnabled(): Boolean
    fun setAutoMaskingFeatureAvailabilityPercentage(percentage: Double)
    fun setV2InterceptionFeatureAvailabilityPercentage(percentage: Double)
    fun setW3CNetworkExternalTraceIdFeatureAvailabilityPercentage(percentage: Double)
    /**
     * The three narrower resets are named for one group each: auto masking, V2 interception flags
     * and V2 sanitization flags.
     */
    fun reset()
    fun resetAutoMasking()
    fun resetV2InterceptionFlags()
    fun resetV2SanitizationFlags()
}
