/*
 * Logs each engine status it is invoked with under the tag TTS, and returns nothing.
 */
package app.events2

import app.state.Log2
import kotlin.coroutines.Continuation

/**
 * Logs the text-to-speech engine's status.
 */
class TtsCollectAction(@Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?) : suspend (Any?) -> Unit {
    override suspend fun invoke(status: Any?) {
        Log2.log("TTS", "engine status: $status")
    }
}
