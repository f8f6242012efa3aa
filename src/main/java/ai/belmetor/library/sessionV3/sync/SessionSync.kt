package ai.belmetor.library.sessionV3.sync

/**
 * Sends the finished sessions that the filter picks to the backend.
 */
interface SessionSync {
    fun sync(batchingFilter: SessionBatchingFilter)
}
