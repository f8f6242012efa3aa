package app.events2

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class EventPipeline2(
    eventBus: EventPipeline,
    eventBufferCompat: EventQueuer,
    eventApiBenchmark: EventChannel,
    eventSource: EventSource,
    batchEventSource: BatchEventSource,
) : EventPipelineApi {

    val eventBus: EventPipeline
    private val eventBufferCompat: EventQueuer
    private val eventSource: EventSource
    private val batchEventSource: BatchEventSource
    /**
     * Stays UNKNOWN until the first session state arrives.
     */
    val sessionState: MutableStateFlow<SessionState> = MutableStateFlow(SessionState.UNKNOWN)

    companion object {
        @Volatile
        private var instance: EventPipelineApi? = null
    }

    init {
        this.eventBus = eventBus
        this.eventBufferCompat = eventBufferCompat
        this.eventSource = eventSource
        this.batchEventSource = batchEventSource
        // Runs only after the fields are set, because SessionStateHandler reads eventBus and
        // sessionState from this instance.
        TransformFlow(EventFlowHolder.events, this)
            .onEach(SessionStateHandler(this))
            .launchIn(CoroutineScopes.defaultScope())
    }
}
