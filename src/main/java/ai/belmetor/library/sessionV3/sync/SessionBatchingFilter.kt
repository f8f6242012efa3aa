package ai.belmetor.library.sessionV3.sync

/**
 * Picks, among the ids of the sessions waiting for sync, the ones to send now.
 */
fun interface SessionBatchingFilter {
    operator fun invoke(sessionIds: List<String>): List<String>
}
