/*
 * Session record; status is its only mutable field, updated during syncing.
 */
package ai.belmetor.library.sessionreplay

internal data class SRSessionMetadata(
    val uuid: String,
    val startTime: Long,
    val partialId: UInt,
    var status: String
)
