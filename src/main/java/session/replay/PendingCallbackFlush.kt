package session.replay

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Runs the queued callbacks one after another, waiting 100 ms after each one.
 * Failures are logged and the loop goes on.
 */
internal class PendingCallbackFlush(private val owner: SnapshotQueue) {

    /**
     * The delay follows only a callback that returned normally; a thrown callback skips the wait.
     */
    suspend fun flush(scope: CoroutineScope) {
        for (element in owner.snapshotChannel) {
            try {
                element(scope)
                delay(100)
            } catch (error: Throwable) {
                owner.logger.errorLazyWithThrowable(error, DebouncerErrorMessage)
            }
        }
    }
}
