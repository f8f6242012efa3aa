/*
 * Turns a fixed-size array of per-call event captures, indexed by SpanIndex, into a JSON array
 * string of latency spans. Each span helper lists candidate start slots and end slots, and the
 * first filled slot in each list is used. buildSpan and createSpanObject then emit an object with
 * name, start time and duration, or nothing when no start exists. Spans are appended in a fixed
 * order: DNS, connect, TLS, upload, server processing, download. A span is marked failed when it
 * has no end or when its end has the same nano time as CALL_END.
 */
package ai.belmetor.library.apm_okhttp_event_listener

import ai.belmetor.apm.model.EventTimeMetricCapture
import ai.belmetor.library.diagnostics.IBGDiagnostics
import ai.belmetor.library.map.Mapper
import org.json.JSONArray
import org.json.JSONObject

class LatencySpansJsonMapper : Mapper<Array<EventTimeMetricCapture?>, String?> {

    /**
     * True only when the request body started, never ended, and the call still ended; getOrNull
     * makes a short array count as false rather than throw.
     */
    private fun Array<EventTimeMetricCapture?>.hasUploadCaptures(): Boolean {
        return getOrNull(SpanIndex.REQUEST_BODY_START)?.let { start ->
            getOrNull(SpanIndex.REQUEST_BODY_END) == null &&
                getOrNull(SpanIndex.CALL_END) != null
        } ?: false
    }

    /**
     * Same test for the response side: headers ended, body end missing, call ended.
     */
    private fun Array<EventTimeMetricCapture?>.hasDownloadCaptures(): Boolean {
        return getOrNull(SpanIndex.RESPONSE_HEADERS_END)?.let { start ->
            getOrNull(SpanIndex.RESPONSE_BODY_END) == null &&
                getOrNull(SpanIndex.CALL_END) != null
        } ?: false
    }

    private fun JSONArray.addUploadSpan(captures: Array<EventTimeMetricCapture?>): JSONArray? {
        // With an unfinished body the upload span runs to CALL_END, which markFailedIfOverlapsEnd
        // then flags; otherwise the earliest available of body end, headers end and call end
        // closes it, so a request without a body ends at headers end.
        val possibleEndIds =
            if (captures.hasUploadCaptures()) {
                arrayOf(SpanIndex.CALL_END)
            } else {
                arrayOf(
                    SpanIndex.REQUEST_BODY_END,
                    SpanIndex.REQUEST_HEADERS_END,
                    SpanIndex.CALL_END,
                )
            }
        return addSpan(
            captures,
            SpanName.UPLOAD,
            arrayOf(SpanIndex.REQUEST_START),
            possibleEndIds,
        )
    }

    private fun JSONArray.addDnsSpan(captures: Array<EventTimeMetricCapture?>): JSONArray? {
        return addSpan(
            captures,
            SpanName.DNS,
            arrayOf(SpanIndex.DNS_START),
            arrayOf(SpanIndex.DNS_END, SpanIndex.CALL_END),
        )
    }

    /**
     * Ends at SECURE_CONNECT_START when present, so connect covers only the part before TLS and
     * the TLS span starts from there.
     */
    private fun JSONArray.addConnectSpan(captures: Array<EventTimeMetricCapture?>): JSONArray? {
        return addSpan(
            captures,
            SpanName.CONNECT,
            arrayOf(SpanIndex.CONNECT_START),
            arrayOf(SpanIndex.SECURE_CONNECT_START, SpanIndex.CONNECT_END, SpanIndex.CALL_END),
        )
    }

    private fun JSONArray.addTlsSpan(captures: Array<EventTimeMetricCapture?>): JSONArray? {
        return addSpan(
            captures,
            SpanName.TLS,
            arrayOf(SpanIndex.SECURE_CONNECT_START),
            arrayOf(SpanIndex.SECURE_CONNECT_END, SpanIndex.CALL_END),
        )
    }

    private fun JSONArray.addServerProcessingSpan(captures: Array<EventTimeMetricCapture?>): JSONArray? {
        // An unfinished upload leaves no start candidates, so findFirstCapture returns null and no
        // server processing span is added, since the upload span already reaches CALL_END.
        val possibleStartIds =
            if (captures.hasUploadCaptures()) {
                arrayOf<Int>()
            } else {
                arrayOf(SpanIndex.REQUEST_BODY_END, SpanIndex.REQUEST_HEADERS_END)
            }
        return addSpan(
            captures,
            SpanName.SERVER_PROCESSING,
            possibleStartIds,
            arrayOf(SpanIndex.RESPONSE_HEADERS_START, SpanIndex.CALL_END),
        )
    }

    private fun JSONArray.addDownloadSpan(captures: Array<EventTimeMetricCapture?>): JSONArray? {
        // Mirrors addUploadSpan: with headers ended but no body end, download runs to CALL_END and
        // gets flagged failed.
        val possibleEndIds =
            if (captures.hasDownloadCaptures()) {
                arrayOf(SpanIndex.CALL_END)
            } else {
                arrayOf(
                    SpanIndex.RESPONSE_BODY_END,
                    SpanIndex.RESPONSE_BODY_START,
                    SpanIndex.CALL_END,
                )
            }
        return addSpan(
            captures,
            SpanName.DOWNLOAD,
            arrayOf(SpanIndex.RESPONSE_HEADERS_START),
            possibleEndIds,
        )
    }

    /**
     * Appends the built span and returns this array, or returns null without touching the array
     * when no span could be built.
     */
    private fun JSONArray.addSpan(
        captures: Array<EventTimeMetricCapture?>,
        spanName: String,
        possibleStartIds: Array<Int>,
        possibleEndIds: Array<Int>,
    ): JSONArray? =
        buildSpan(
            captures,
            spanName,
            possibleStartIds,
            possibleEndIds,
        )?.let { put(it) }

    private fun Array<EventTimeMetricCapture?>.toLatencySpansJson(): String? {
        // Empty or all-null input gives null instead of the string of an empty array.
        if (isEmpty() || all { it == null }) return null
        return JSONArray().also { spans ->
            runCatching {
                spans.addDnsSpan(this)
                spans.addConnectSpan(this)
                spans.addTlsSpan(this)
                spans.addUploadSpan(this)
                spans.addServerProcessingSpan(this)
                spans.addDownloadSpan(this)
            }.onFailure {
                IBGDiagnostics.reportNonFatal(
                    it,
                    "Failed to map network latency spans due to an error: ${it.message}",
                )
            }
        }.toString()
    }

    private fun buildSpan(
        captures: Array<EventTimeMetricCapture?>,
        spanName: String,
        possibleStartIds: Array<Int>,
        possibleEndIds: Array<Int>,
    ): JSONObject? {
        val start = captures.findFirstCapture(possibleStartIds)
        val end = captures.findFirstCapture(possibleEndIds)

        return createSpanObject(
            captures,
            spanName,
            start,
            end,
        )
    }

    /**
     * Scans ids in order and takes the first filled slot, so candidate order sets priority;
     * this[id] throws for an array shorter than an id, which the runCatching in toLatencySpansJson
     * catches.
     */
    private fun Array<EventTimeMetricCapture?>.findFirstCapture(ids: Array<Int>): EventTimeMetricCapture? =
        ids.firstNotNullOfOrNull { id -> this[id] }

    private fun createSpanObject(
        captures: Array<EventTimeMetricCapture?>,
        spanName: String,
        start: EventTimeMetricCapture?,
        end: EventTimeMetricCapture?,
    ): JSONObject? {
        // A missing start means no span at all, while a missing end still yields a span.
        if (start == null) return null

        return JSONObject().apply {
            put(Keys.SPAN_NAME_KEY, spanName)
            // Start time comes from timeStampMicro but duration from the microTime difference; for
            // example start 1000 and end 1500 give dur_mus 500.
            put(Keys.SPAN_START_TIME_KEY, start.timeStampMicro)

            if (end != null) {
                put(Keys.SPAN_DURATION_KEY, end.microTime - start.microTime)
                markFailedIfOverlapsEnd(captures, end, this)
            } else {
                // No end candidate was filled, so the span is reported with zero duration and
                // marked failed.
                put(Keys.SPAN_DURATION_KEY, 0)
                put(Keys.SPAN_FAILED_KEY, true)
            }
        }
    }

    /**
     * Flags the span failed when its end has the same nano time as CALL_END, which covers spans
     * whose end fell back to the call end; returns whether it set the flag.
     */
    private fun markFailedIfOverlapsEnd(
        captures: Array<EventTimeMetricCapture?>,
        end: EventTimeMetricCapture,
        jsonObject: JSONObject,
    ): Boolean {
        val callEnd = captures.getOrNull(SpanIndex.CALL_END)
        val isEndOverlappingCallEnd =
            callEnd != null &&
                end.getNanoTime() == callEnd.getNanoTime()

        if (isEndOverlappingCallEnd) {
            jsonObject.put(Keys.SPAN_FAILED_KEY, true)
        }
        return isEndOverlappingCallEnd
    }

    override fun map(from: Array<EventTimeMetricCapture?>): String? {
        return from.toLatencySpansJson()
    }

    /**
     * Slot positions in the capture array, shared with NetworkLatencySpansListener;
     * TOTAL_SPANS_COUNT is the array size. The numeric order matters there, because replaceCapture
     * clears every slot after a repeated one.
     */
    internal object SpanIndex {
        const val CALL_START = 0
        const val DNS_START = 1
        const val DNS_END = 2
        const val CONNECT_START = 3
        const val SECURE_CONNECT_START = 4
        const val SECURE_CONNECT_END = 5
        const val CONNECT_END = 6
        const val REQUEST_START = 7
        const val REQUEST_HEADERS_END = 8
        const val REQUEST_BODY_START = 9
        const val REQUEST_BODY_END = 10
        const val RESPONSE_HEADERS_START = 11
        const val RESPONSE_BODY_START = 12
        const val RESPONSE_HEADERS_END = 13
        const val RESPONSE_BODY_END = 14
        const val CALL_END = 15
        const val TOTAL_SPANS_COUNT = 16
    }

    private object SpanName {
        const val DNS = "dns_lkp"
        const val CONNECT = "cnct_hs"
        const val TLS = "tls"
        const val UPLOAD = "u_rq"
        const val SERVER_PROCESSING = "srv_prc" // Time to first byte
        const val DOWNLOAD = "d_rt"
    }

    /**
     * Short JSON field names written into each span object.
     */
    object Keys {
        const val SPAN_NAME_KEY = "n"
        const val SPAN_START_TIME_KEY = "st_mus"
        const val SPAN_DURATION_KEY = "dur_mus"
        const val SPAN_FAILED_KEY = "fail"
    }
}
