/*
 * Sends each request by running a new EventSendCoroutine on the shared pipeline.
 */
package app.events2

/**
 * Sends each pending request.
 */
class RequestHandler(
    private val dispatcher: EventPipeline,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
) : suspend (EventRequest) -> Unit {
    override suspend fun invoke(request: EventRequest) {
        EventSendCoroutine(dispatcher).run(request)
    }
}
