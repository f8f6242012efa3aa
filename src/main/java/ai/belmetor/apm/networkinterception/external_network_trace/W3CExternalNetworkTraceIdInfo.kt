/*
 * Carries the factory's result: captured ids fill isCaptured and syncableCapturedTraceId, while
 * generated ones fill pid, timestamp, full id, headers and syncableGeneratedTraceId.
 */
package ai.belmetor.apm.networkinterception.external_network_trace

internal data class W3CExternalNetworkTraceIdInfo(
    val isCaptured: Boolean,
    val pid: Long? = null,
    val timestampSeconds: Long? = null,
    val fullyGeneratedId: String? = null,
    val syncableGeneratedTraceId: String? = null,
    val syncableCapturedTraceId: String? = null,
    val headers: List<Pair<String, String>>? = null
)
