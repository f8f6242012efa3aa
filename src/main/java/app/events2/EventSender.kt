/*
 * Routes one event by session state. If the session is active, the event is emitted directly when
 * its version is supported and enqueued for batching otherwise. Any other state puts the event in
 * the compatibility buffer, and any failure is logged instead of thrown.
 */
package app.events2

import app.state.Log2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

class EventSender(
    private val owner: EventPipeline2,
    private val input: BaseEvent
) {
    suspend fun send(scope: CoroutineScope) {
        runCatching {
            // first suspends until KnownStateCheck accepts a state, so send does not route the
            // event before a known state arrives.
            val state = owner.sessionState.first(KnownStateCheck)
            val pipeline=owner
            val event=input
            if (state == SessionState.ACTIVE) {
                if (event.isVersionSupported) {
                    pipeline.eventSource.emitEvent(event)
                } else {
                    pipeline.batchEventSource.enqueue(event)
                }
            } else {
                pipeline.eventBufferCompat.queueEvent(event)
            }
        }.onFailure { exception ->
            Log2.d("EventApi", "sendEvent failure", exception, true)
        }
    }
}
