/*
 * Creates a TextToSpeech engine on the owner and turns its init callback into values on a producer
 * channel. Success, error and stopped map to the matching results, and any other status sends
 * nothing. The producer stays suspended until the channel closes, and then TtsShutdownAction runs
 * against the owner.
 */
package app.events2

import android.speech.tts.TextToSpeech
import kotlinx.coroutines.channels.ProducerScope
import kotlin.coroutines.Continuation
import kotlinx.coroutines.channels.awaitClose

internal class TtsInitializer(
    private val owner: TtsController,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?,
) : suspend (ProducerScope<OperationResult>) -> Unit {
    override suspend fun invoke(producer: ProducerScope<OperationResult>) {
        owner.tts = TextToSpeech(owner.context.applicationContext) { status ->
            reportStatus(producer, status)
        }
        // awaitClose keeps this block alive so later callbacks can still send; the shutdown action
        // runs only once the channel is closed or cancelled.
        producer.awaitClose(TtsShutdownAction(owner))
    }

    companion object {
        private fun reportStatus(producer: ProducerScope<OperationResult>, status: Int) {
            val result = when (status) {
                TextToSpeech.SUCCESS -> OperationResult.SUCCESS
                TextToSpeech.ERROR -> OperationResult.ERROR
                TextToSpeech.STOPPED -> OperationResult.STOPPED
                else -> return // other statuses are ignored
            }
            // trySend does not suspend inside the callback; if the channel is already closed, the
            // result is dropped.
            producer.trySend(result)
        }
    }
}
