package ai.belmetor.apm.networkinterception.v2.latencyspans

import ai.belmetor.library.diagnostics.IBGDiagnostics
import ai.belmetor.library.map.Mapper
import ai.belmetor.library.model.TimeCapture
import org.json.JSONArray
import org.json.JSONObject

/**
 * Converts the raw network timing markers into the latency spans JSON.
 *
 * Returns `null` when no marker is set. If an unexpected error occurs while mapping, it is reported to
 * diagnostics and the spans mapped so far are returned instead of propagating the exception.
 */
internal class LatencySpansMapper : Mapper<Array<TimeCapture?>, String?> {
    override fun map(from: Array<TimeCapture?>): String? {
        // An empty array, or one with every slot null, gives null rather than an empty JSON array.
        if (from.all { it == null }) return null

        val latencySpansArray = JSONArray()

        // Spans are appended in this fixed order. If one throws, the spans after it are skipped,
        // and the spans already added are still returned.
        runCatching {
            addDnsSpan(latencySpansArray, from)
            addConnectSpan(latencySpansArray, from)
            addTlsSpan(latencySpansArray, from)
            addRequestSpan(latencySpansArray, from)
            addServerProcessingSpan(latencySpansArray, from)
            addResponseSpan(latencySpansArray, from)
        }.onFailure { throwable ->
            IBGDiagnostics.reportNonFatal(
                throwable,
                "Failed to map network latency spans due to an error: ${throwable.message}",
            )
        }
        // If no span found a start marker, this returns "[]" rather than null.
        return latencySpansArray.toString()
    }

    /**
     * This is true when slot 9 is set, slot 10 is unset and slot 15 is set. The request span then
     * ends at slot 15, and the server processing span gets no start, so it is omitted.
     */
    private val Array<TimeCapture?>.hasFullRequest: Boolean
        get() = getOrNull(9) != null && getOrNull(10) == null && getOrNull(15) != null

    /**
     * This is true when slot 13 is set, slot 14 is unset and slot 15 is set. The response span
     * then ends only at slot 15.
     */
    private val Array<TimeCapture?>.hasResponseCompleted: Boolean
        get() = getOrNull(13) != null && getOrNull(14) == null && getOrNull(15) != null

    private fun addDnsSpan(
        latencySpansArray: JSONArray,
        times: Array<TimeCapture?>,
    ): JSONArray? {
        // The span starts at slot 1 and ends at slot 2, or at slot 15 if slot 2 is unset.
        val span = buildSpan(times, "dns_lkp", intArrayOf(1), intArrayOf(2, 15))
        return span?.let { latencySpansArray.put(it) }
    }

    private fun addConnectSpan(
        latencySpansArray: JSONArray,
        times: Array<TimeCapture?>,
    ): JSONArray? {
        val span = buildSpan(times, "cnct_hs", intArrayOf(3), intArrayOf(4, 6, 15))
        return span?.let { latencySpansArray.put(it) }
    }

    private fun addTlsSpan(
        latencySpansArray: JSONArray,
        times: Array<TimeCapture?>,
    ): JSONArray? {
        val span = buildSpan(times, "tls", intArrayOf(4), intArrayOf(5, 15))
        return span?.let { latencySpansArray.put(it) }
    }

    private fun addRequestSpan(
        latencySpansArray: JSONArray,
        times: Array<TimeCapture?>,
    ): JSONArray? {
        val endIndices =
            if (times.hasFullRequest) {
                intArrayOf(15)
            } else {
                // Slot 10 is preferred, then slot 8, then slot 15 as a last resort.
                intArrayOf(10, 8, 15)
            }

        val span = buildSpan(times, "u_rq", intArrayOf(7), endIndices)

        return span?.let { latencySpansArray.put(it) }
    }

    private fun addServerProcessingSpan(
        latencySpansArray: JSONArray,
        times: Array<TimeCapture?>,
    ): JSONArray? {
        val startIndices =
            if (times.hasFullRequest) {
                intArrayOf()
            } else {
                intArrayOf(10, 8)
            }
        val endIndices = intArrayOf(11, 15)

        val span = buildSpan(times, "srv_prc", startIndices, endIndices)
        return span?.let { latencySpansArray.put(it) }
    }

    private fun addResponseSpan(
        latencySpansArray: JSONArray,
        times: Array<TimeCapture?>,
    ): JSONArray? {
        val endIndices =
            if (times.hasResponseCompleted) {
                intArrayOf(15)
            } else {
                intArrayOf(14, 12, 15)
            }

        val span = buildSpan(times, "d_rt", intArrayOf(11), endIndices)
        return span?.let { latencySpansArray.put(it) }
    }

    /**
     * Creates a single span JSON object from an ordered list of time marker indices.
     *
     * @param times - a fixed-size array of TimeCapture values collected during a single request trace.
     * @param name - used as the span identifier in the output JSON.
     * @param startIndices - candidate array indices (within [times]) to use as the span start time, by priority order.
     * @param endIndices - candidate array indices (within [times]) to use as the span end time, by priority order.
     */
    private fun buildSpan(
        times: Array<TimeCapture?>,
        name: String,
        startIndices: IntArray,
        endIndices: IntArray,
    ): JSONObject? {
        val start = times.firstAvailable(startIndices)
        val end = times.firstAvailable(endIndices)

        return buildSpanObject(times, name, start, end)
    }

    private fun Array<TimeCapture?>.firstAvailable(indices: IntArray): TimeCapture? {
        // This returns the marker at the first listed index that is set, so list order is priority
        // order. An empty list gives null.
        val matchedIndex = indices.asList().firstNotNullOfOrNull { index -> this[index]?.let { index } }
        return matchedIndex?.let { this[it] }
    }

    private fun markFailed(
        times: Array<TimeCapture?>,
        end: TimeCapture,
        span: JSONObject,
    ): Boolean {
        // Slot 15 is matched by timeNano, not by identity. An end taken from another slot is also
        // marked failed if it has the same timeNano.
        val isFailureFromEnd = end.timeNano == times.getOrNull(15)?.timeNano
        if (isFailureFromEnd) {
            span.put("fail", true)
        }

        return isFailureFromEnd
    }

    private fun buildSpanObject(
        times: Array<TimeCapture?>,
        name: String,
        start: TimeCapture?,
        end: TimeCapture?,
    ): JSONObject? {
        // A span without a start marker is left out of the output entirely.
        if (start == null) return null

        val span = JSONObject().apply {
            put("n", name)
            put("st_mus", start.getTimeStampMus())
        }

        if (end != null) {
            // The start timestamp uses timeStampMus, but the duration uses timeMus. For example, a
            // start with timeMus 1000 and an end with timeMus 1450 give dur_mus 450.
            val duration = end.getTimeMus() - start.getTimeMus()
            span.put("dur_mus", duration)
            markFailed(times, end, span)
        } else {
            // With no end marker at all, the span is reported with zero length and marked failed.
            span.put("dur_mus", 0)
            span.put("fail", true)
        }

        return span
    }
}
