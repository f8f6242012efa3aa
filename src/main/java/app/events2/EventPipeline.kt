package app.events2

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * The event API's dispatcher: events put on [source] become requests, and each request is sent as
 * a job while the session's [scope] is alive.
 */
class EventPipeline(
    val context: Context,
    val settings: BenchmarkSettings,
    val benchmark: EventChannel,
) {
    @Volatile
    var scope: CoroutineScope? = null

    val source = MutableSharedFlow<BaseEvent>(extraBufferCapacity = 64)

    val requests = MutableSharedFlow<EventRequest>(extraBufferCapacity = 64)

    /** Failures of the request flow; an error ends the session. */
    val errorListener = Listenable<EventFailed>()

    companion object {
        const val DEFAULT_TIMEOUT_MS = 30_000L
    }
}
