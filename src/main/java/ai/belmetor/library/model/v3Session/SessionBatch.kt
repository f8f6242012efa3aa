/*
 * Groups sessions with their ids and shared keys, and tracks a mutable position.
 */
package ai.belmetor.library.model.v3Session

internal class SessionBatch(
    val commonKeys: Map<String, Any>,
    val sessions: MutableList<IBGSession>,
    val sessionsIds: List<String>,
    var index: Int = 0,
)
