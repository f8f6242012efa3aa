package app.events2

import app.state.Log2
import kotlinx.coroutines.flow.FlowCollector

/**
 * Logs a failure of the request flow; the flow then ends.
 */
class RequestFlowErrorHandler(
    @Suppress("UNUSED_PARAMETER") completion: Any?,
) : suspend (FlowCollector<EventRequest>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<EventRequest>, error: Throwable) {
        Log2.logError("EventApi", "request flow failed: " + error.message, error, true)
    }
}
