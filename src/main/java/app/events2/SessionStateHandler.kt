/*
 * Copies each session state received from the pipeline's transformed event flow into the
 * pipeline's sessionState. On ACTIVE it subscribes an error handler to the event bus. On INACTIVE
 * it cancels the bus scope when one exists.
 */
package app.events2

import app.state.Log2
import kotlinx.coroutines.cancel

class SessionStateHandler(private val pipeline: EventPipeline2) : suspend (SessionState) -> Unit {
    override suspend fun invoke(state: SessionState) {
        pipeline.sessionState.value = state
        if (state == SessionState.ACTIVE) {
            val eventBus = pipeline.eventBus
            eventBus.errorListener.subscribe { event -> handleError(pipeline, event) }
        } else if (state == SessionState.INACTIVE) {
            val scope = pipeline.eventBus.scope
            if (scope != null) {
                scope.cancel()
            }
            if (scope != null) {
                scope.cancel()
            }
        }
    }

    companion object {
        private fun handleError(
            pipeline: EventPipeline2,
            event: EventFailed?,
        ) {
            // Only failures flagged isError trigger shutdown: the bus scope is cancelled, the
            // session is marked INACTIVE and the error is logged; other failures are ignored.
            if (event != null && event.isError) {
                val eventBus = pipeline.eventBus
                val scope = eventBus.scope
                if (scope != null) {
                    scope.cancel()
                }
                if (scope != null) {
                    scope.cancel()
                }
                pipeline.sessionState.tryEmit(SessionState.INACTIVE)
                Log2.logError("EventApi", "fatal error: " + event.throwable.message, event.throwable, true)
            }
        }
    }
}
