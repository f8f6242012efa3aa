/*
 * Builds database ContentValues from a cached compose-spans model paired with its session id,
 * writing one column per model field plus the session id taken from the pair's second element.
 */
package ai.belmetor.apm.compose.compose_spans.model.transform

import ai.belmetor.apm.compose.compose_spans.model.ComposeSpansCacheModel
import ai.belmetor.library.map.Mapper
import android.content.ContentValues

internal class ComposeSpansContentValuesMapper : Mapper<Pair<ComposeSpansCacheModel, String>, ContentValues> {

    fun toContentValues(from: Pair<ComposeSpansCacheModel, String>): ContentValues {
        return ContentValues().apply {
            val model = from.first
            val sessionId = from.second

            put("composable_name", model.name)
            put("spans", model.spansJsonString)
            put("session_id", sessionId)
            // The Boolean is stored as an integer flag, 1 for true and 0 for false.
            put(
                "show_as_screen",
                if (model.shouldShowAsScreen) 1 else 0
            )
            put(
                "start_timestamp_micros",
                model.startTimestampMicros
            )
            put("duration_micros", model.durationMicros)
        }
    }

    override fun map(from: Pair<ComposeSpansCacheModel, String>): ContentValues {
        return toContentValues(from)
    }
}
