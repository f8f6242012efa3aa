package app.events2

import kotlinx.coroutines.flow.FlowCollector

/**
 * When the pending-request flow ends with a failure, the failure is published as non-fatal.
 */
class RequestFlowCallback(
    private val dispatcher: EventPipeline,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
) : suspend (FlowCollector<EventRequest>, Throwable?) -> Unit {
    override suspend fun invoke(collector: FlowCollector<EventRequest>, cause: Throwable?) {
        if (cause != null) dispatcher.errorListener.publish(EventFailed(false, cause))
    }
}
