/*
 * Builds the ContentValues for one cache row, pairing a WebViewCacheModel with a ui_trace_id taken
 * from the Pair's second value.
 */
package ai.belmetor.apm.webview.webview_trace.model

import ai.belmetor.library.map.Mapper

import android.content.ContentValues

internal class WebViewCacheValuesMapper : Mapper<Pair<WebViewCacheModel, Long>, ContentValues> {

    override fun map(from: Pair<WebViewCacheModel, Long>): ContentValues = ContentValues().apply {
        val cacheModel = from.first
        put("url", cacheModel.url)
        put(
            "start_timestamp_micro",
            cacheModel.startTimeStampMicro,
        )
        put("duration_micro", cacheModel.durationMicro)
        put("vitals_json", cacheModel.vitalsJsonObject)
        // The Boolean is stored as is, and WebViewCacheModelParser reads it back with getInt and
        // compares it to 1.
        put("is_full_screen", cacheModel.isFulScreen)
        put(
            "ui_trace_id",
            from.second,
        )
    }
}
