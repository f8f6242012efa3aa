/*
 * Maps each upstream engine status to a JSON snapshot of the controller's current engine, skipping
 * any status that arrives while controller.tts is null.
 */
package app.events2

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONArray
import org.json.JSONObject

/**
 * Once the engine runs: its status, the default engine and the languages its voices speak.
 */
class TtsSpeechFlow(private val upstream: Flow<Any?>, private val controller: TtsController) : Flow<JSONObject> {
    override suspend fun collect(collector: FlowCollector<JSONObject>) {
        upstream.collect { status ->
            val tts = controller.tts ?: return@collect
            // A throw while reading voices yields an empty list, and distinct collapses voices
            // that share a tag, so two en-US voices give one entry.
            val languages = runCatching { tts.voices.orEmpty().map { it.locale.toLanguageTag() }.distinct() }.getOrDefault(emptyList())
            collector.emit(
                JSONObject().put("status", status.toString())
                    .put("defaultEngine", tts.defaultEngine)
                    .put("languages", JSONArray(languages))
            )
        }
    }
}
