/*
 * Reads every row of a cursor into CustomSpanCacheModel objects, in the cursor's order. It returns
 * null for both a null cursor and an empty one, never an empty list. The cursor is not closed
 * here.
 */
package ai.belmetor.apm.customspans.mapper

import ai.belmetor.apm.customspans.model.CustomSpanCacheModel
import ai.belmetor.library.parse.Parser
import android.database.Cursor

internal class CustomSpanCursorParser : Parser<Cursor?, List<CustomSpanCacheModel>> {
    override fun parse(from: Cursor?): List<CustomSpanCacheModel>? {
        from?.let {
            val result: MutableList<CustomSpanCacheModel> = mutableListOf()
            // An empty result returns null before any column is looked up, so a missing column
            // goes unnoticed when there are no rows.
            if (!it.moveToFirst()) return null

            // getColumnIndexOrThrow throws IllegalArgumentException if a column is absent. These
            // indexes are resolved once, before the loop.
            val idIndex = it.getColumnIndexOrThrow("id")
            val nameIndex = it.getColumnIndexOrThrow("name")
            val startTimeIndex = it.getColumnIndexOrThrow("start_time")
            val durationIndex = it.getColumnIndexOrThrow("duration")
            val sessionIdIndex = it.getColumnIndexOrThrow("apm_session_id")
            do {
                val id = it.getLong(idIndex)
                val name = it.getString(nameIndex)
                val startTimeNano = it.getLong(startTimeIndex)
                val duration = it.getLong(durationIndex)
                // A SQL NULL becomes a null sessionId, because getLong would return 0 instead.
                val sessionId = if (it.isNull(sessionIdIndex)) null else it.getLong(sessionIdIndex)
                val appLaunchId = it.getString(it.getColumnIndexOrThrow("app_launch_id"))

                val customSpan = CustomSpanCacheModel(
                    id = id,
                    name = name,
                    startTimeMicro = startTimeNano,
                    durationMicro = duration,
                    appLaunchId = appLaunchId,
                    sessionId = sessionId,
                )
                result.add(customSpan)
            } while (it.moveToNext())
            return result
        }
        return null
    }
}
