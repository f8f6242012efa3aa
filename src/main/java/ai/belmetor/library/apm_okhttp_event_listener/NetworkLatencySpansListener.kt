/*
 * Collects timing captures for each OkHttp Call into a per-call array. When the call is released
 * or fails, it writes derived timings and a latency spans JSON string into that call's network log
 * entry. flushCall creates the array and acquires the log only while network spans are enabled;
 * before that, every other callback finds no array and does nothing. Each callback only posts a
 * Runnable to networkLogExecutor, so the work runs on that executor and any error is reported as a
 * non-fatal instead of propagating. releaseCaptures and callFailed both go through finishCaptures,
 * which fills the log, ends it and drops the array.
 */
package ai.belmetor.library.apm_okhttp_event_listener

import ai.belmetor.apm.model.EventTimeMetricCapture
import ai.belmetor.apm.networking.ApmNetworkInterceptorHelper
import ai.belmetor.library.apm_network_log_repository.NetworkLogRepository
import ai.belmetor.library.apm_okhttp_event_listener.LatencySpansJsonMapper.SpanIndex
import ai.belmetor.library.apmokhttplogger.model.NetworkLogEntry
import ai.belmetor.library.diagnostics.IBGDiagnostics
import ai.belmetor.library.map.Mapper
import okhttp3.Call
import java.util.Collections
import java.util.WeakHashMap

class NetworkLatencySpansListener(
    private val networkLogExecutor: (Runnable) -> Unit,
    private val networkLatencySpansMapper: Mapper<Array<EventTimeMetricCapture?>, String?>,
    private val networkLogRepository: NetworkLogRepository,
) : EventCaptor {

    /**
     * Weak keys let an entry go once its Call is otherwise unreachable; the synchronized wrapper
     * guards single map operations, while multi-step updates also lock on the Call itself.
     */
    private val captureMap: MutableMap<Call, Array<EventTimeMetricCapture?>> =
        Collections.synchronizedMap(
            WeakHashMap<Call, Array<EventTimeMetricCapture?>>(),
        )

    /**
     * All 16 slots start empty; a second flushCall for the same call replaces the array and
     * discards earlier captures.
     */
    private fun createCaptures(call: Call) {
        val captures = Array<EventTimeMetricCapture?>(SpanIndex.TOTAL_SPANS_COUNT) { null }
        captureMap[call] = captures
    }

    /**
     * Returns null and skips endNetworkLog when the call has no array. The spans flag is checked
     * again here, so if it was turned off after flushCall the log is ended without timings.
     */
    private fun finishCaptures(call: Call): Array<EventTimeMetricCapture?>? {
        synchronized(call) {
            val captures = captureMap[call] ?: return null
            if (ApmNetworkInterceptorHelper.isNetworkSpansEnabled()) {
                networkLogRepository.getNetworkLog(call)?.let { networkLog ->
                    fillLogTimings(networkLog, call, captures)
                }
            }
            networkLogRepository.endNetworkLog(call, null)
            // Removing the entry makes any later callback for this call do nothing, and returns
            // the same array that was just mapped.
            return captureMap.remove(call)
        }
    }

    private fun getCaptures(call: Call): Array<EventTimeMetricCapture?>? {
        return captureMap[call]
    }

    /**
     * Writes the slot only while it is empty, so the first recorded event wins. CALL_START thus
     * keeps whichever of dnsStart, connectStart, requestStart or requestBodyStart the executor ran
     * first.
     */
    private fun setCaptureIfAbsent(
        call: Call,
        spanId: Int,
        capture: EventTimeMetricCapture,
    ): Array<EventTimeMetricCapture?>? {
        synchronized(call) {
            val captures = getCaptures(call)
            captures?.let {
                if (it[spanId] == null) {
                    it[spanId] = capture
                }
            }
            return captures
        }
    }

    private fun setCallEndCapture(
        call: Call,
        capture: EventTimeMetricCapture,
    ): Array<EventTimeMetricCapture?>? {
        return setCaptureIfAbsent(call, SpanIndex.CALL_END, capture)
    }

    private fun setCallStartCapture(
        call: Call,
        capture: EventTimeMetricCapture,
    ): Array<EventTimeMetricCapture?>? {
        return setCaptureIfAbsent(call, SpanIndex.CALL_START, capture)
    }

    private fun fillLogTimings(
        networkLog: NetworkLogEntry,
        call: Call,
        captures: Array<EventTimeMetricCapture?>,
    ) {
        synchronized(call) {
            // With no CALL_START capture, both start fields are set to 0.
            networkLog.startTime = captures[SpanIndex.CALL_START]?.timeStampMicro ?: 0L
            networkLog.startNanoTime = captures[SpanIndex.CALL_START]?.getNanoTime() ?: 0L
            // Empty slots count as 0, so endNanoTime is the latest capture's nano time, or 0 when
            // every slot is empty.
            networkLog.endNanoTime = captures.maxOfOrNull { it?.getNanoTime() ?: 0L } ?: 0L
            networkLog.latencySpansJsonString = networkLatencySpansMapper.map(captures)
        }
    }

    /**
     * Unlike setCaptureIfAbsent, a repeated event overwrites: if the slot was already filled, that
     * slot and every later one are cleared first. Example: a second connectStart empties slots 3
     * to 15, dropping the earlier attempt's TLS, request, response and CALL_END captures, then
     * stores the new CONNECT_START.
     */
    private fun replaceCapture(
        call: Call,
        spanId: Int,
        capture: EventTimeMetricCapture,
    ): Array<EventTimeMetricCapture?>? {
        synchronized(call) {
            val captures = getCaptures(call)
            captures?.let {
                clearCapturesFrom(it, spanId, call)
                it[spanId] = capture
            }
            return captures
        }
    }

    /**
     * Clears nothing while the slot is still empty, so the first occurrence of an event keeps
     * later slots intact. Locking on the call again is allowed because JVM monitors are reentrant.
     */
    private fun clearCapturesFrom(
        captures: Array<EventTimeMetricCapture?>,
        indexToClear: Int,
        call: Call,
    ) {
        synchronized(call) {
            if (captures[indexToClear] == null) {
                return
            }

            for (index in indexToClear..captures.lastIndex) {
                captures[index] = null
            }
        }
    }

    /**
     * Slot 12 comes before RESPONSE_HEADERS_END at 13, so a repeated responseBodyStart also clears
     * the headers end capture.
     */
    override fun responseBodyStart(call: Call, eventTimeMetric: EventTimeMetricCapture) {
        networkLogExecutor(Runnable {
            try {
                replaceCapture(call, SpanIndex.RESPONSE_BODY_START, eventTimeMetric)
            } catch (t: Throwable) {
                IBGDiagnostics.reportNonFatal(
                    t,
                    "Error occurred while capturing network latency spans: ${t.message}",
                )
            }
        })
    }

    override fun secureConnectEnd(call: Call, eventTimeMetric: EventTimeMetricCapture) {
        networkLogExecutor(Runnable {
            try {
                replaceCapture(call, SpanIndex.SECURE_CONNECT_END, eventTimeMetric)
            } catch (t: Throwable) {
                IBGDiagnostics.reportNonFatal(
                    t,
                    "Error occurred while capturing network latency spans: ${t.message}",
                )
            }
        })
    }

    /**
     * Finishes without setting CALL_END, so the spans use whatever end captures were already
     * stored.
     */
    override fun releaseCaptures(call: Call) {
        networkLogExecutor(Runnable {
            try {
                finishCaptures(call)
            } catch (t: Throwable) {
                IBGDiagnostics.reportNonFatal(
                    t,
                    "Error occurred while capturing network latency spans: ${t.message}",
                )
            }
        })
    }

    override fun requestBodyEnd(call: Call, eventTimeMetric: EventTimeMetricCapture) {
        networkLogExecutor(Runnable {
            try {
                replaceCapture(call, SpanIndex.REQUEST_BODY_END, eventTimeMetric)
            } catch (t: Throwable) {
                IBGDiagnostics.reportNonFatal(
                    t,
                    "Error occurred while capturing network latency spans: ${t.message}",
                )
            }
        })
    }

    override fun connectEnd(call: Call, eventTimeMetric: EventTimeMetricCapture) {
        networkLogExecutor(Runnable {
            try {
                replaceCapture(call, SpanIndex.CONNECT_END, eventTimeMetric)
            } catch (t: Throwable) {
                IBGDiagnostics.reportNonFatal(
                    t,
                    "Error occurred while capturing network latency spans: ${t.message}",
                )
            }
        })
    }

    override fun responseHeadersEnd(call: Call, eventTimeMetric: EventTimeMetricCapture) {
        networkLogExecutor(Runnable {
            try {
                replaceCapture(call, SpanIndex.RESPONSE_HEADERS_END, eventTimeMetric)
            } catch (t: Throwable) {
                IBGDiagnostics.reportNonFatal(
                    t,
                    "Error occurred while capturing network latency spans: ${t.message}",
                )
            }
        })
    }

    /**
     * This is the only place that creates the array, so capture for a call begins here; with spans
     * disabled nothing is tracked for the call.
     */
    override fun flushCall(call: Call) {
        networkLogExecutor(Runnable {
            try {
                if (ApmNetworkInterceptorHelper.isNetworkSpansEnabled()) {
                    networkLogRepository.acquireNetworkLog(call)
                    createCaptures(call)
                }
            } catch (t: Throwable) {
                IBGDiagnostics.reportNonFatal(
                    t,
                    "Error occurred while capturing network latency spans: ${t.message}",
                )
            }
        })
    }

    /**
     * Like the other start events, this also offers its time as CALL_START in case it is the first
     * one processed.
     */
    override fun requestBodyStart(call: Call, eventTimeMetric: EventTimeMetricCapture) {
        networkLogExecutor(Runnable {
            try {
                setCallStartCapture(call, eventTimeMetric)
                replaceCapture(call, SpanIndex.REQUEST_BODY_START, eventTimeMetric)
            } catch (t: Throwable) {
                IBGDiagnostics.reportNonFatal(
                    t,
                    "Error occurred while capturing network latency spans: ${t.message}",
                )
            }
        })
    }

    /**
     * Uses replaceCapture, so a later callEnd overwrites an earlier CALL_END. It does not finish
     * the captures; releaseCaptures or callFailed does that.
     */
    override fun callEnd(
        call: Call,
        eventTimeMetric: EventTimeMetricCapture,
    ) {
        networkLogExecutor(Runnable {
            try {
                replaceCapture(call, SpanIndex.CALL_END, eventTimeMetric)
            } catch (t: Throwable) {
                IBGDiagnostics.reportNonFatal(
                    t,
                    "Error occurred while capturing network latency spans: ${t.message}",
                )
            }
        })
    }

    override fun responseBodyEnd(call: Call, eventTimeMetric: EventTimeMetricCapture) {
        networkLogExecutor(Runnable {
            try {
                replaceCapture(call, SpanIndex.RESPONSE_BODY_END, eventTimeMetric)
            } catch (t: Throwable) {
                IBGDiagnostics.reportNonFatal(
                    t,
                    "Error occurred while capturing network latency spans: ${t.message}",
                )
            }
        })
    }

    override fun requestHeadersEnd(call: Call, eventTimeMetric: EventTimeMetricCapture) {
        networkLogExecutor(Runnable {
            try {
                replaceCapture(call, SpanIndex.REQUEST_HEADERS_END, eventTimeMetric)
            } catch (t: Throwable) {
                IBGDiagnostics.reportNonFatal(
                    t,
                    "Error occurred while capturing network latency spans: ${t.message}",
                )
            }
        })
    }

    override fun requestStart(call: Call, eventTimeMetric: EventTimeMetricCapture) {
        networkLogExecutor(Runnable {
            try {
                setCallStartCapture(call, eventTimeMetric)
                replaceCapture(call, SpanIndex.REQUEST_START, eventTimeMetric)
            } catch (t: Throwable) {
                IBGDiagnostics.reportNonFatal(
                    t,
                    "Error occurred while capturing network latency spans: ${t.message}",
                )
            }
        })
    }

    override fun connectStart(call: Call, eventTimeMetric: EventTimeMetricCapture) {
        networkLogExecutor(Runnable {
            try {
                setCallStartCapture(call, eventTimeMetric)
                replaceCapture(call, SpanIndex.CONNECT_START, eventTimeMetric)
            } catch (t: Throwable) {
                IBGDiagnostics.reportNonFatal(
                    t,
                    "Error occurred while capturing network latency spans: ${t.message}",
                )
            }
        })
    }

    override fun responseHeadersStart(call: Call, eventTimeMetric: EventTimeMetricCapture) {
        networkLogExecutor(Runnable {
            try {
                replaceCapture(call, SpanIndex.RESPONSE_HEADERS_START, eventTimeMetric)
            } catch (t: Throwable) {
                IBGDiagnostics.reportNonFatal(
                    t,
                    "Error occurred while capturing network latency spans: ${t.message}",
                )
            }
        })
    }

    /**
     * Keeps an existing CALL_END if callEnd already ran, otherwise uses the failure time. It then
     * finishes at once, so a later releaseCaptures for the same call finds no array.
     */
    override fun callFailed(
        call: Call,
        eventTimeMetric: EventTimeMetricCapture,
    ) {
        networkLogExecutor(Runnable {
            try {
                setCallEndCapture(call, eventTimeMetric)
                finishCaptures(call)
            } catch (t: Throwable) {
                IBGDiagnostics.reportNonFatal(
                    t,
                    "Error occurred while capturing network latency spans: ${t.message}",
                )
            }
        })
    }

    override fun dnsEnd(call: Call, eventTimeMetric: EventTimeMetricCapture) {
        networkLogExecutor(Runnable {
            try {
                replaceCapture(call, SpanIndex.DNS_END, eventTimeMetric)
            } catch (t: Throwable) {
                IBGDiagnostics.reportNonFatal(
                    t,
                    "Error occurred while capturing network latency spans: ${t.message}",
                )
            }
        })
    }

    override fun secureConnectStart(call: Call, eventTimeMetric: EventTimeMetricCapture) {
        networkLogExecutor(Runnable {
            try {
                replaceCapture(call, SpanIndex.SECURE_CONNECT_START, eventTimeMetric)
            } catch (t: Throwable) {
                IBGDiagnostics.reportNonFatal(
                    t,
                    "Error occurred while capturing network latency spans: ${t.message}",
                )
            }
        })
    }

    /**
     * Offers the DNS start time as CALL_START; setCaptureIfAbsent keeps whichever start event ran
     * first.
     */
    override fun dnsStart(call: Call, eventTimeMetric: EventTimeMetricCapture) {
        networkLogExecutor(Runnable {
            try {
                setCallStartCapture(call, eventTimeMetric)
                replaceCapture(call, SpanIndex.DNS_START, eventTimeMetric)
            } catch (t: Throwable) {
                IBGDiagnostics.reportNonFatal(
                    t,
                    "Error occurred while capturing network latency spans: ${t.message}",
                )
            }
        })
    }
}
