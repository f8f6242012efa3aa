/*
 * Turns each remaining row of a cursor into a model, moving forward from the cursor's current
 * position with moveToNext. A null cursor gives an empty list.
 */
package ai.belmetor.apm.compose.compose_spans.model.transform

import ai.belmetor.apm.compose.compose_spans.model.ComposeSpansCacheModel
import ai.belmetor.library.parse.Parser
import android.database.Cursor

/**
 * Reads the rows of apm_compose_spans, as ComposeSpansContentValuesMapper writes them.
 */
internal class ComposeSpansCursorParser : Parser<Cursor?, List<ComposeSpansCacheModel>> {
    override fun parse(input: Cursor?): List<ComposeSpansCacheModel> {
        val spans = mutableListOf<ComposeSpansCacheModel>()
        input ?: return spans
        while (input.moveToNext()) {
            // Column indexes are looked up again for each row, and a missing column makes
            // getColumnIndexOrThrow throw. For show_as_screen, only 1 counts as true; any other
            // value counts as false.
            spans += ComposeSpansCacheModel(
                name = input.getString(input.getColumnIndexOrThrow("composable_name")),
                spansJsonString = input.getString(input.getColumnIndexOrThrow("spans")),
                shouldShowAsScreen = input.getInt(input.getColumnIndexOrThrow("show_as_screen")) == 1,
                startTimestampMicros = input.getLong(input.getColumnIndexOrThrow("start_timestamp_micros")),
                durationMicros = input.getLong(input.getColumnIndexOrThrow("duration_micros")),
            )
        }
        return spans
    }
}
