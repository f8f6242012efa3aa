package app.events2

import app.state.Clock
import app.state.StateKey
import kotlin.coroutines.Continuation

/**
 * Follows the app's foreground transitions: going to the background marks the time. Coming back
 * sets the buffer alarm for the events held while in the background, and after more than
 * TIMEOUT_MILLIS away queues the analytics pixels again.
 */
class ForegroundTransitionAction(
    private val collector: GestureCollector,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?,
) : suspend (StateKey) -> Unit {
    override suspend fun invoke(state: StateKey) {
        val now = Clock.elapsedMillis()
        val client = SdkClient.INSTANCE
        if (state == StateKey.ON_FOREGROUND) {
            if (!synchronized(client) { client.bufferAlarmSet }) client.scheduleBufferAlarm()
            if (now - collector.lastActivityMillis > GestureCollector.TIMEOUT_MILLIS) client.queueAnalyticsPixels()
        }
        collector.lastActivityMillis = now
    }
}
