/*
 * Immutable value holding a capture flag and optional numeric, ID-string and header fields, each
 * null unless the caller sets it.
 */
package ai.belmetor.library.networkinterception.model

data class NetworkLogW3CExternalTraceIdInfo(
    val isCaptured: Boolean,
    val pid: Long? = null,
    val timestampSeconds: Long? = null,
    val fullyGeneratedId: String? = null,
    val syncableGeneratedTraceId: String? = null,
    val syncableCapturedTraceId: String? = null,
    val headers: Map<String, String>? = null,
)
