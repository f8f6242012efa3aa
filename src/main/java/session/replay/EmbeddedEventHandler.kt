/*
 * Parses one embedded event from JSON, converts it, and hands the result to the owner's callback;
 * any failure is logged according to its kind.
 */
package session.replay

import com.amplitude.android.sessionreplay.internal.embedded.EmbeddedEvent
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

internal class EmbeddedEventHandler(
    private val owner: EventHandlerBase,
    private val eventJson: String
) {
    suspend fun handle() {
        // Stops early if the coroutine was cancelled before parsing starts.
        coroutineContext.ensureActive()
        val eventProcessor = owner.eventProcessor
        val transformResult = try {
            // A null parse result throws here and is logged through the generic error branch.
            val event = eventProcessor.gson.fromJson(eventJson, EmbeddedEvent::class.java)!!
            Result.success(eventProcessor.convert(event))
        } catch (e: Exception) {
            Result.failure(e)
        }

        transformResult.getOrNull()?.let { event ->
            coroutineContext.ensureActive()
            owner.callback?.invoke(event)
        }

        val exception = transformResult.exceptionOrNull() ?: return
        when (exception) {
            is InvalidEventException, is ReplayException -> {
                owner.logger?.warn(ViewErrorLog(owner, exception))
            }

            is IncrementalBeforeFullException -> {
                // Releases the owner before logging when an incremental event arrived before a
                // full one.
                owner.release()
                owner.logger?.info(ErrorLogMessage(owner, exception))
            }

            else -> {
                owner.logger?.error(exception, EventProcessingErrorMessage(owner, exception))
            }
        }
    }
}
