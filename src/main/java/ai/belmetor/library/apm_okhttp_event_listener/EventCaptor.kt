/*
 * Declares the sink for one OkHttp call's events. flushCall opens the call's captures, each event
 * method records one event with the time captured for it, and releaseCaptures finishes them into
 * the call's network log, so captures are opened before events and released after them.
 */
package ai.belmetor.library.apm_okhttp_event_listener

import ai.belmetor.apm.model.EventTimeMetricCapture
import okhttp3.Call

/**
 * Records the OkHttp events of a call, each at the time captured when it happened.
 */
interface EventCaptor {
    /** Opens the call's captures. */
    fun flushCall(call: Call)

    /** Finishes the call's captures into its network log. */
    fun releaseCaptures(call: Call)

    /**
     * callEnd and callFailed are OkHttp's two ways for a call to finish, and a call reports one of
     * them, not both.
     */
    fun callEnd(call: Call, eventTimeMetric: EventTimeMetricCapture)
    fun callFailed(call: Call, eventTimeMetric: EventTimeMetricCapture)
    /**
     * The remaining methods follow OkHttp's EventListener phases as start and end pairs: DNS,
     * connection, request headers and body, response headers and body.
     */
    fun dnsStart(call: Call, eventTimeMetric: EventTimeMetricCapture)
    fun dnsEnd(call: Call, eventTimeMetric: EventTimeMetricCapture)
    /**
     * connectStart and connectEnd bracket the whole connection, and the secureConnect pair nests
     * inside them for the TLS handshake.
     */
    fun connectStart(call: Call, eventTimeMetric: EventTimeMetricCapture)
    fun secureConnectStart(call: Call, eventTimeMetric: EventTimeMetricCapture)
    fun secureConnectEnd(call: Call, eventTimeMetric: EventTimeMetricCapture)
    fun connectEnd(call: Call, eventTimeMetric: EventTimeMetricCapture)
    fun requestStart(call: Call, eventTimeMetric: EventTimeMetricCapture)
    fun requestHeadersEnd(call: Call, eventTimeMetric: EventTimeMetricCapture)
    fun requestBodyStart(call: Call, eventTimeMetric: EventTimeMetricCapture)
    fun requestBodyEnd(call: Call, eventTimeMetric: EventTimeMetricCapture)
    fun responseHeadersStart(call: Call, eventTimeMetric: EventTimeMetricCapture)
    fun responseHeadersEnd(call: Call, eventTimeMetric: EventTimeMetricCapture)
    fun responseBodyStart(call: Call, eventTimeMetric: EventTimeMetricCapture)
    fun responseBodyEnd(call: Call, eventTimeMetric: EventTimeMetricCapture)
}
