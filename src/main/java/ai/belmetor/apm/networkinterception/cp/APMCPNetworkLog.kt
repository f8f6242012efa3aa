package ai.belmetor.apm.networkinterception.cp

/**
 * This only scopes the attributes type. Every field but isCaptured may be null, so readers must
 * handle missing values.
 */
internal class APMCPNetworkLog {
    /**
     * Represents the trace info for an external request
     * @param isCaptured True when the trace ID was captured from the external request and false when it was generated.
     * @param pid The generated W3C pid.
     * @param timestampSeconds The generated W3C timestamp, in seconds.
     * @param fullyGeneratedTrace The full generated trace ID.
     * @param fullyCapturedTrace The full trace ID captured from the external request.
     */
    data class W3CExternalTraceAttributes(
        val isCaptured: Boolean,
        val pid: Long?,
        val timestampSeconds: Long?,
        val fullyGeneratedTrace: String?,
        val fullyCapturedTrace: String?,
    )
}
