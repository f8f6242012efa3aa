package session.replay

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal class DelayedFlushJob(
    private val owner: EventUploader
) : suspend (CoroutineScope) -> Unit {

    /**
     * Runs only if the scope is active and the uploader is running and not yet closed.
     */
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        if (!coroutineScope.isActive) return
        val uploader = owner
        if (!uploader.running || uploader.closed) return

        // closed stays true during the 10 s wait, so repeat calls return early; after the wait,
        // FLUSH is queued.
        uploader.closed = true
        delay(10000L)
        owner.uploadChannel.trySend(WriteQueueMessage(SdkEvent.FLUSH, null))
        owner.closed = false
    }
}
