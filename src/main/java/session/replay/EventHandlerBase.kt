/*
 * Parses JSON event strings and forwards transformed events to callback. sendEvent runs each parse
 * on eventFlow, a one-at-a-time view of the worker dispatcher, in a scope whose SupervisorJob
 * keeps one failed event from cancelling the rest. Viewport resize events only update the
 * RRwebEventTransformer and may set started; other events go through the transformer and, when it
 * returns a result, reach callback as a one-item list.
 */
package session.replay

import com.google.gson.JsonParser
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

abstract class EventHandlerBase internal constructor(
    startTime: Int,
    @JvmField var callback: ((List<RRWebEvent>) -> Unit)?,
    var logger: ForwardingLogger?,
    val mainDispatcher: CoroutineDispatcher,
    workerDispatcher: CoroutineDispatcher,
) : CoroutineScope {
    internal val eventProcessor = RRwebEventTransformer(startTime)
    override val coroutineContext: CoroutineContext = mainDispatcher + SupervisorJob()

    @Volatile var started = false

    /** The view this handler records; null once it is detached. */
    @JvmField var target: android.view.View? = null
    /**
     * limitedParallelism(1) lets at most one launched event block run at a time, so two blocks
     * never use the shared transformer at once.
     */
    val eventFlow = workerDispatcher.limitedParallelism(1)

    abstract val key: String
    abstract val isEnabled: Boolean

    abstract fun release()

    fun sendEvent(event: String) {
        // A missing or malformed field throws inside the block; the handler logs the message and
        // that event is dropped.
        launch(eventFlow + CoroutineExceptionHandler { _, e -> logger?.debug("Dropped event: ${e.message}") }) {
            val eventJsonObject = JsonParser.parseString(event).asJsonObject
            val timestamp = eventJsonObject.get("timestamp").asLong
            val eventType = eventJsonObject.get("type").asString
            val data = eventJsonObject.getAsJsonObject("data")

            if (
                eventType == ViewportResized && data?.has("payload") == true
            ) {
                eventProcessor.setViewport(data.getAsJsonObject("payload"))
                val shouldSendJSONEvent = !started && eventProcessor.ready()
                if (shouldSendJSONEvent) {
                    started = true
                    val eventExists = data.has("payload")
                    logger?.debug("Received $ViewportResized event (payload exists: $eventExists)")
                }
            } else {
                val processedEvent = eventProcessor.process(eventType, timestamp, data)
                if (processedEvent == null) {
                    logger?.debug("Skipped processing event: $eventType")
                } else {
                    logger?.debug("Received event: $eventType")
                    callback?.invoke(listOf(processedEvent))
                }
            }
        }
    }
}
