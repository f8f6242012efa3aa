/*
 * Holds the event pipeline's collaborators and a session state flow. Construction starts two flows
 * on the CPU scope. One transforms the shared event stream into session states, which
 * SessionStateHandler handles. The other forwards batches from batchEventSource to eventSource.
 */
package app.events2

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class EventPipeline2 internal constructor(
    eventBus: EventPipeline,
    eventBufferCompat: EventQueuer,
    eventApiBenchmark: EventChannel,
    eventSource: EventSource,
    batchEventSource: BatchEventSource,
) : EventService {

    val eventBus: EventPipeline
    internal val eventBufferCompat: EventQueuer
    internal val eventSource: EventSource
    internal val batchEventSource: BatchEventSource
    /**
     * Starts at UNKNOWN and is changed only by SessionStateHandler as states arrive.
     */
    val sessionState: MutableStateFlow<SessionState> = MutableStateFlow(SessionState.UNKNOWN)

    companion object {
        // Volatile, so a write from one thread is visible to readers on other threads.
        @Volatile
        var instance: EventService? = null
    }

    init {
        this.eventBus = eventBus
        this.eventBufferCompat = eventBufferCompat
        this.eventSource = eventSource
        this.batchEventSource = batchEventSource
        TransformFlow(EventFlowHolder.events, this)
            .onEach(SessionStateHandler(this))
            .launchIn(CoroutineScopes.cpuScope)
        // Batched events leave in one batch event per interval.
        flow { EventBatchSource(batchEventSource)(this) }
            .onEach { eventSource.emitEvent(it) }
            .launchIn(CoroutineScopes.cpuScope)
    }
}
