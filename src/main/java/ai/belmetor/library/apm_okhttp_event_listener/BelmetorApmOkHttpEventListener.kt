/*
 * Sits between OkHttp and an optional user event listener: each callback goes to the user listener
 * first and is then reported to an EventCaptor from NetworkLogDi, keyed by the same Call. Most
 * callbacks create an EventTimeMetricCapture before the user listener runs, so slow user code does
 * not shift the recorded time. connectFailed, requestFailed and responseFailed are all reported
 * through the captor's callEnd. callStart flushes the captor's data for the call and callEnd
 * releases it, and neither takes an event time. Factory builds a listener per call and avoids
 * adding a second Belmetor listener to a chain that already holds one.
 */
package ai.belmetor.library.apm_okhttp_event_listener

import ai.belmetor.apm.model.EventTimeMetricCapture
import ai.belmetor.library.common.composition.Composite
import ai.belmetor.library.common.composition.nextChild
import ai.belmetor.library.di.NetworkLogDi
import ai.belmetor.library.util.BelmetorSDKLogger
import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy

/**
 * Implements Composite so the wrapped user listener can be reached through child(). A null
 * listener leaves only the capture side active.
 */
internal class BelmetorApmOkHttpEventListener(
    /**
     * A user defined event listener that will be called and given all the callbacks
     * before they are captured.
     */
    private val listener: EventListener? = null
) : EventListener(), Composite<EventListener> {

    /**
     * Obtained from NetworkLogDi when this listener is constructed. Factory.create constructs a
     * new listener for each call it wraps.
     */
    private val captor: EventCaptor = NetworkLogDi.createOkHttpEventListener()

    /**
     * Exposes the user listener so Factory.shouldSkipWrapping can walk into it when looking for an
     * existing Belmetor listener.
     */
    override fun child(): EventListener? = listener

    /**
     * Inline, so the lambda is not allocated per event. Any Throwable from the user listener is
     * logged with the callback name and rethrown. It still reaches OkHttp, and the captor step
     * after the wrapped call is skipped for that event.
     */
    private inline fun runAndLogFailure(callbackName: String, callBack: () -> Unit) {
        try {
            callBack()
        } catch (throwable: Throwable) {
            BelmetorSDKLogger.e(
                TAG,
                "Error occurred at okHttp.EventListener.$callbackName() : ${throwable.message}",
                throwable
            )
            throw throwable
        }
    }

    /**
     * The captor's data for the call is released only after the user listener returns normally.
     */
    override fun callEnd(call: Call) {
        runAndLogFailure("callEnd") {
            listener?.callEnd(call)
        }
        captor.releaseCaptures(call)
    }

    override fun callFailed(call: Call, ioe: IOException) {
        // The event time is captured before the user defined listener runs.
        val eventTime = EventTimeMetricCapture()
        runAndLogFailure("callFailed") {
            listener?.callFailed(call, ioe)
        }
        // callFailed is the only failure callback routed to the captor's own callFailed method.
        captor.callFailed(call, eventTime)
    }

    override fun callStart(call: Call) {
        runAndLogFailure("callStart") {
            listener?.callStart(call)
        }
        // The captor is flushed for this call after the user listener has run.
        captor.flushCall(call)
    }

    override fun connectEnd(
        call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?
    ) {
        // The timed callbacks follow the same order: timestamp first, then the user listener, then
        // the captor with that timestamp.
        val eventTime = EventTimeMetricCapture()
        runAndLogFailure("connectEnd") {
            listener?.connectEnd(call, inetSocketAddress, proxy, protocol)
        }
        captor.connectEnd(call, eventTime)
    }

    override fun connectFailed(
        call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?, ioe: IOException
    ) {
        val eventTime = EventTimeMetricCapture()
        runAndLogFailure("connectFailed") {
            listener?.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)
        }
        // A failed connect attempt is reported to the captor as callEnd with the time taken at
        // failure.
        captor.callEnd(call, eventTime)
    }

    override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        val eventTime = EventTimeMetricCapture()
        runAndLogFailure("connectStart") {
            listener?.connectStart(call, inetSocketAddress, proxy)
        }
        captor.connectStart(call, eventTime)
    }

    /**
     * Connection acquisition and release are only forwarded to the user listener, and the captor
     * is not told about them.
     */
    override fun connectionAcquired(call: Call, connection: Connection) {
        runAndLogFailure("connectionAcquired") {
            listener?.connectionAcquired(call, connection)
        }
    }

    override fun connectionReleased(call: Call, connection: Connection) {
        runAndLogFailure("connectionReleased") {
            listener?.connectionReleased(call, connection)
        }
    }

    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        val eventTime = EventTimeMetricCapture()
        runAndLogFailure("dnsEnd") {
            listener?.dnsEnd(call, domainName, inetAddressList)
        }
        captor.dnsEnd(call, eventTime)
    }

    override fun dnsStart(call: Call, domainName: String) {
        val eventTime = EventTimeMetricCapture()
        runAndLogFailure("dnsStart") {
            listener?.dnsStart(call, domainName)
        }
        captor.dnsStart(call, eventTime)
    }

    override fun requestBodyEnd(call: Call, byteCount: Long) {
        val eventTime = EventTimeMetricCapture()
        runAndLogFailure("requestBodyEnd") {
            listener?.requestBodyEnd(call, byteCount)
        }
        captor.requestBodyEnd(call, eventTime)
    }

    override fun requestBodyStart(call: Call) {
        val eventTime = EventTimeMetricCapture()
        runAndLogFailure("requestBodyStart") {
            listener?.requestBodyStart(call)
        }
        captor.requestBodyStart(call, eventTime)
    }

    override fun requestFailed(call: Call, ioe: IOException) {
        val eventTime = EventTimeMetricCapture()
        runAndLogFailure("requestFailed") {
            listener?.requestFailed(call, ioe)
        }
        captor.callEnd(call, eventTime)
    }

    override fun requestHeadersEnd(call: Call, request: Request) {
        val eventTime = EventTimeMetricCapture()
        runAndLogFailure("requestHeadersEnd") {
            listener?.requestHeadersEnd(call, request)
        }
        captor.requestHeadersEnd(call, eventTime)
    }

    override fun requestHeadersStart(call: Call) {
        val eventTime = EventTimeMetricCapture()
        runAndLogFailure("requestHeadersStart") {
            listener?.requestHeadersStart(call)
        }
        // The start of request headers is what the captor receives as the request start.
        captor.requestStart(call, eventTime)
    }

    override fun responseBodyEnd(call: Call, byteCount: Long) {
        val eventTime = EventTimeMetricCapture()
        runAndLogFailure("responseBodyEnd") {
            listener?.responseBodyEnd(call, byteCount)
        }
        captor.responseBodyEnd(call, eventTime)
    }

    override fun responseBodyStart(call: Call) {
        val eventTime = EventTimeMetricCapture()
        runAndLogFailure("responseBodyStart") {
            listener?.responseBodyStart(call)
        }
        captor.responseBodyStart(call, eventTime)
    }

    override fun responseFailed(call: Call, ioe: IOException) {
        val eventTime = EventTimeMetricCapture()
        runAndLogFailure("responseFailed") {
            listener?.responseFailed(call, ioe)
        }
        captor.callEnd(call, eventTime)
    }

    override fun responseHeadersEnd(call: Call, response: Response) {
        val eventTime = EventTimeMetricCapture()
        runAndLogFailure("responseHeadersEnd") {
            listener?.responseHeadersEnd(call, response)
        }
        captor.responseHeadersEnd(call, eventTime)
    }

    override fun responseHeadersStart(call: Call) {
        val eventTime = EventTimeMetricCapture()
        runAndLogFailure("responseHeadersStart") {
            listener?.responseHeadersStart(call)
        }
        captor.responseHeadersStart(call, eventTime)
    }

    override fun secureConnectEnd(call: Call, handshake: Handshake?) {
        val eventTime = EventTimeMetricCapture()
        runAndLogFailure("secureConnectEnd") {
            listener?.secureConnectEnd(call, handshake)
        }
        captor.secureConnectEnd(call, eventTime)
    }

    override fun secureConnectStart(call: Call) {
        val eventTime = EventTimeMetricCapture()
        runAndLogFailure("secureConnectStart") {
            listener?.secureConnectStart(call)
        }
        captor.secureConnectStart(call, eventTime)
    }

    /**
     * Wraps listeners made by an optional user factory. With no factory, every call gets a
     * Belmetor listener with no user listener inside.
     */
    class Factory(
        /**
         * A user defined event listener factory that will be called
         * for every new `Call`.
         */
        private val factory: EventListener.Factory? = null
    ) : EventListener.Factory, Composite<EventListener.Factory> {

        /**
         * Exposes the user factory as this composite's child, so the factory chain can be walked
         * the same way as listeners.
         */
        override fun child(): EventListener.Factory? = factory

        /**
         * Returns true when the listener already is, or wraps somewhere in its child chain, a
         * Belmetor listener. Wrapping it again would capture every event twice.
         */
        private fun shouldSkipWrapping(eventListener: EventListener): Boolean = when (eventListener) {
            is BelmetorApmOkHttpEventListener -> true
            is Composite<*> -> {
                // Walks the chain of children looking for an existing Belmetor listener.
                var current: Any? = eventListener
                // Example: a user Composite listener A whose child is a Belmetor listener gives
                // current = A, then current = that Belmetor listener, and the loop stops with
                // true. A chain that ends without one reaches null and gives false.
                while (current != null && current !is BelmetorApmOkHttpEventListener) {
                    current = current.nextChild()
                }
                // The loop stops either at the end of the chain (null) or on a Belmetor listener, so
                // non-null means one was found.
                current != null
            }
            else -> false
        }

        /**
         * Example: a plain user listener L fails the check, so takeIf yields null and L is
         * returned inside a new Belmetor listener. If L already wraps a Belmetor listener, takeIf
         * keeps L and the elvis branch is skipped.
         */
        override fun create(call: Call): EventListener {
            val eventListener = factory?.create(call)
            // A user listener that already holds a Belmetor listener is returned unchanged. Anything
            // else, including a null from a missing factory, gets wrapped.
            return eventListener?.takeIf(::shouldSkipWrapping)
                ?: BelmetorApmOkHttpEventListener(eventListener)
        }
    }

    /**
     * TAG labels the error logs written by runAndLogFailure.
     */
    internal companion object {
        private const val TAG = "BelmetorApmOkHttpEventListener"
    }
}
