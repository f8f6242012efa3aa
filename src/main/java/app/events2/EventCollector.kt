/*
 * Forwards each event request into the pipeline's request sink, suspending while it emits.
 */
package app.events2

class EventCollector(private val dispatcher: EventPipeline) {
    private val sink = dispatcher.requests
    suspend fun collect(request: EventRequest) = sink.emit(request)
}
