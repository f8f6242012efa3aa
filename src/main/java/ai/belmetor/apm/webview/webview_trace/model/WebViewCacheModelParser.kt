/*
 * Reads cursor rows from the WebView cache table into WebViewCacheModel objects, using the same
 * column names that WebViewCacheValuesMapper writes.
 */
package ai.belmetor.apm.webview.webview_trace.model

import ai.belmetor.library.parse.Parser

import android.database.Cursor

internal class WebViewCacheModelParser : Parser<Cursor?, List<WebViewCacheModel>?> {

    /**
     * A null cursor gives null and a cursor with no rows gives an empty list. Reading starts after
     * the cursor's current position, and the cursor is not closed here.
     */
    override fun parse(input: Cursor?): List<WebViewCacheModel>? {
        if (input == null) return null
        val cacheModels = ArrayList<WebViewCacheModel>()
        while (input.moveToNext()) {
            cacheModels.add(parseCacheModel(input))
        }
        return cacheModels
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when a column is absent.
     * is_full_screen counts as true only when it holds exactly 1, so 0 or 2 both give false.
     */
    private fun parseCacheModel(cursor: Cursor): WebViewCacheModel =
        WebViewCacheModel(
            url = cursor.getString(cursor.getColumnIndexOrThrow("url")),
            startTimeStampMicro =
            cursor.getLong(
                cursor.getColumnIndexOrThrow(
                    "start_timestamp_micro",
                ),
            ),
            durationMicro =
            cursor.getLong(
                cursor.getColumnIndexOrThrow(
                    "duration_micro",
                ),
            ),
            isFulScreen =
            cursor.getInt(
                cursor.getColumnIndexOrThrow(
                    "is_full_screen",
                ),
            ) == 1,
            vitalsJsonObject =
            cursor.getString(
                cursor.getColumnIndexOrThrow(
                    "vitals_json",
                ),
            ),
        )
}
