package ai.belmetor.apm.networkinterception.external_network_trace

/**
 * The parts of a generated W3C trace: the random pid, the timestamp (seconds) and the
 * `traceparent` value built from them.
 */
internal data class W3CTraceInfo(val pid: Long, val timestamp: Long, val traceParent: String)
