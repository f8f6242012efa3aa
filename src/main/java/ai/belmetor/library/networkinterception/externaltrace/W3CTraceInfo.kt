package ai.belmetor.library.networkinterception.externaltrace

/**
 * A generated W3C trace: the random id, the timestamp it was made from, and the traceparent value.
 */
internal data class W3CTraceInfo(
    val legacyId: Long,
    val timestamp: Long,
    val traceInfo: String,
)
