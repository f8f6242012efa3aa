/*
 * Turns a completed ComposableCaptures into a cacheable model. The six capture slots are read as
 * three start/end pairs, each pair is serialized into a JSON span object, and the resulting array
 * is stored as a string. Incomplete captures yield null, and the screen timing fields are filled
 * only when the composable is shown as a screen.
 */
package ai.belmetor.apm.compose.compose_spans.model.transform

import ai.belmetor.apm.compose.compose_spans.model.ComposableCaptures
import ai.belmetor.apm.compose.compose_spans.model.ComposeSpansCacheModel
import ai.belmetor.apm.model.EventTimeMetricCapture
import ai.belmetor.library.map.Mapper
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject

internal class ComposableCapturesMapper :
    Mapper<ComposableCaptures, ComposeSpansCacheModel?> {

    /**
     * Screen duration runs from the first slot to the last slot in microTime; for example, slot 0
     * at 1000 and slot 5 at 4500 give 3500, and a null slot counts as 0.
     */
    private fun computeDuration(captures: Array<EventTimeMetricCapture?>): Long {
        val firstIndexCapture = captures.firstOrNull()
        val lastIndexCapture = captures.lastOrNull()

        return (lastIndexCapture?.microTime ?: 0L) - (firstIndexCapture?.microTime ?: 0L)
    }

    fun toCacheModel(from: ComposableCaptures): ComposeSpansCacheModel? {
        return if (!from.isComplete()) {
            null
        } else {
            ComposeSpansCacheModel(
                from.composableName,
                toJsonArray(from.captures).toString(),
                from.shouldShowAsScreen,
                if (from.shouldShowAsScreen)
                    from.startTimestampMicros
                else 0,
                if (from.shouldShowAsScreen)
                    computeDuration(from.captures)
                else 0
            )
        }
    }

    private fun toJsonSpan(
        captures: Array<EventTimeMetricCapture?>,
        name: String,
        startIndex: Int,
        endIndex: Int
    ): JSONObject? {
        val stCapture = captures[startIndex]
        val endCapture = captures[endIndex]

        return if (stCapture != null && endCapture != null) {
            JSONObject().apply {
                put("n", name)
                put("st", stCapture.timeStampMicro)
                // dmus is the nanosecond difference converted to microseconds with truncation, so
                // 2,500,700 ns becomes 2500.
                put(
                    "dmus",
                    TimeUnit.NANOSECONDS.toMicros(
                        endCapture.getNanoTime().minus(stCapture.getNanoTime())
                    )
                )
            }
        } else {
            null
        }
    }

    /**
     * Slots pair as 0–1 for composition, 2–3 for measuring and layout, and 4–5 for rendering; a
     * pair with a null end is skipped rather than failing.
     */
    private fun toJsonArray(captures: Array<EventTimeMetricCapture?>): JSONArray {
        return JSONArray().apply {
            toJsonSpan(captures, "composition", 0, 1)?.let {
                put(it)
            }
            toJsonSpan(captures, "measuringAndLayout", 2, 3)?.let {
                put(it)
            }
            toJsonSpan(captures, "rendering", 4, 5)?.let {
                put(it)
            }
        }
    }

    override fun map(from: ComposableCaptures): ComposeSpansCacheModel? = toCacheModel(from)
}
