/*
 * Turns WebView load, page and error callbacks into timestamped WebViewEvent objects and adds them
 * to the repository under the calling thread id. Load-url, page, error and override-start
 * callbacks also try to record one size event per thread, resolved from the view's width and
 * height, while the repository has none for that thread. Loading a URL schedules attaching the web
 * vitals JavaScript interface on the main thread. The result of that attach decides whether a
 * finished page later starts vitals tracking with a listener built for the thread. flushTrace
 * hands ending the trace to the web view executor.
 */
package ai.belmetor.apm.webview.webview_trace.handler

import ai.belmetor.apm.model.EventTimeMetricCapture
import ai.belmetor.apm.webview.vital.VitalsListener
import ai.belmetor.apm.webview.vital.WebVitalsTracker
import ai.belmetor.apm.webview.webview_trace.model.event.LoadDataEvent
import ai.belmetor.apm.webview.webview_trace.model.event.LoadDataWithBaseUrlEvent
import ai.belmetor.apm.webview.webview_trace.model.event.LoadUrlEvent
import ai.belmetor.apm.webview.webview_trace.model.event.PostUrlEvent
import ai.belmetor.apm.webview.webview_trace.model.event.UrlLoadingEndedEvent
import ai.belmetor.apm.webview.webview_trace.model.event.WebViewEvent
import ai.belmetor.apm.webview.webview_trace.model.event.WebViewSizeEvent
import ai.belmetor.apm.webview.webview_trace.util.SizeEventResolver
import ai.belmetor.apm.webview.webview_trace.util.UrlSanitizer
import ai.belmetor.library.diagnostics.IBGDiagnostics
import ai.belmetor.library.factory.ParameterizedFactory
import ai.belmetor.library.model.TimeCapture

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import java.util.concurrent.Executor

internal class WebViewTraceTracker(
    private val traceId: Long,
    private val repository: WebViewTraceRepository,
    private val sizeEventResolver: SizeEventResolver,
    private val javaScriptInterface: WebVitalsTracker,
    private val vitalsListenerFactory: ParameterizedFactory<VitalsListener, Long>,
    private val webViewExecutor: Executor,
    private val mainThreadExecutor: Executor,
    private val urlSanitizer: UrlSanitizer,
) : WebViewTracker {

    /**
     * Holds the result of the last javaScriptInterface.attach call and stays false until the first
     * scheduled attach runs; attachVitals starts vitals tracking only while it is true.
     */
    private var sizeResolved = false

    override fun onLoadUrl(
        threadId: Long,
        webView: WebView,
        url: String?,
        timeCapture: TimeCapture,
    ) = reportUrlLoad(
        threadId,
        webView,
        url,
        timeCapture,
    )

    /**
     * Request headers are ignored, so this records the same event as the plain overload.
     */
    override fun onLoadUrl(
        threadId: Long,
        webView: WebView,
        url: String?,
        requestHeaders: Map<String?, String?>,
        timeCapture: TimeCapture,
    ) = reportUrlLoad(
        threadId,
        webView,
        url,
        timeCapture,
    )

    override fun onLoadData(
        threadId: Long,
        webView: WebView,
        timeCapture: TimeCapture,
    ) = recordEvent(
        threadId,
        LoadDataEvent(
            traceId,
            EventTimeMetricCapture.create(timeCapture),
        ),
    )

    override fun onLoadDataWithBaseUrl(
        threadId: Long,
        webView: WebView,
        timeCapture: TimeCapture,
    ) = recordEvent(
        threadId,
        LoadDataWithBaseUrlEvent(traceId, EventTimeMetricCapture.create(timeCapture)),
    )

    override fun onPageFinished(
        threadId: Long,
        view: WebView?,
        url: String?,
        timeCapture: TimeCapture,
    ) {
        // Size is tried before the event is recorded, so a newly resolved size event comes before
        // the type 7 event in the repository.
        view?.let { resolveWebViewSize(it, threadId) }
        recordEvent(
            threadId,
            WebViewEvent(
                eventType = 7,
                eventTimeMetricCapture = EventTimeMetricCapture.create(timeCapture),
            ),
        )
        // Vitals are attached after the type 7 event is recorded, and only when the thread is
        // tracing and the interface attached.
        attachVitals(threadId, view)
    }

    override fun onPageStarted(
        threadId: Long,
        view: WebView?,
        url: String?,
        favicon: Bitmap?,
        timeCapture: TimeCapture,
    ) {
        view?.let { resolveWebViewSize(it, threadId) }
        recordEvent(
            threadId,
            WebViewEvent(
                eventType = 6,
                eventTimeMetricCapture = EventTimeMetricCapture.create(timeCapture),
            ),
        )
    }

    override fun onPostUrl(
        threadId: Long,
        webView: WebView,
        url: String?,
        postData: ByteArray?,
        timeCapture: TimeCapture,
    ) = recordEvent(
        threadId,
        PostUrlEvent(traceId, EventTimeMetricCapture.create(timeCapture)),
    )

    override fun onReceivedError(
        threadId: Long,
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?,
        timeCapture: TimeCapture,
    ) {
        view?.let { resolveWebViewSize(it, threadId) }
        recordEvent(
            threadId,
            WebViewEvent(
                eventType = 8,
                eventTimeMetricCapture = EventTimeMetricCapture.create(timeCapture),
            ),
        )
    }

    override fun onReceivedHttpError(
        threadId: Long,
        view: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?,
        timeCapture: TimeCapture,
    ) {
        view?.let { resolveWebViewSize(it, threadId) }
        recordEvent(
            threadId,
            WebViewEvent(
                eventType = 9,
                eventTimeMetricCapture = EventTimeMetricCapture.create(timeCapture),
            ),
        )
    }

    /**
     * isFromUserGesture falls back to false when there is no request.
     */
    override fun shouldOverrideUrlLoadingEnded(
        threadId: Long,
        view: WebView?,
        request: WebResourceRequest?,
        didOverrideUrl: Boolean,
        timeCapture: TimeCapture,
    ) = recordEvent(
        threadId,
        UrlLoadingEndedEvent(
            isFromUserGesture = request?.hasGesture() ?: false,
            didOverrideUrl = didOverrideUrl,
            eventTimeMetricCapture = EventTimeMetricCapture.create(timeCapture),
        ),
    )

    override fun shouldOverrideUrlLoadingStarted(
        threadId: Long,
        view: WebView?,
        request: WebResourceRequest?,
        timeCapture: TimeCapture,
    ) {
        view?.let { resolveWebViewSize(it, threadId) }
        recordEvent(
            threadId,
            WebViewEvent(
                eventType = 4,
                eventTimeMetricCapture = EventTimeMetricCapture.create(timeCapture),
            ),
        )
    }

    override fun flushTrace() {
        // Ending the trace is handed to the web view executor rather than run on the caller's
        // thread.
        webViewExecutor.execute {
            repository.endTrace(traceId)
        }
    }

    private fun reportUrlLoad(
        threadId: Long,
        view: WebView,
        url: String?,
        capturedAt: TimeCapture,
    ) {
        // The URL is sanitized before it is stored, and this event is recorded before the size
        // check, unlike in the page callbacks.
        recordEvent(
            threadId,
            LoadUrlEvent(
                traceId,
                urlSanitizer.invoke(url),
                EventTimeMetricCapture.create(capturedAt),
            ),
        )
        resolveWebViewSize(view, threadId)
        // Scheduled on the main thread on every URL load, so sizeResolved reflects the latest
        // attach.
        scheduleInterfaceCheck(view)
    }

    private fun hasValidSize(view: WebView): Boolean {
        // A view that is not yet laid out reports 0 for a side, and no size event is made until
        // both sides are non-zero.
        return view.width != 0 && view.height != 0
    }

    private fun resolveSize(view: WebView) = sizeEventResolver.resolve(
        view.width,
        view.height,
    )

    private fun scheduleInterfaceCheck(view: WebView) {
        mainThreadExecutor.execute {
            sizeResolved = javaScriptInterface.attach(view)
        }
    }

    private fun scheduleVitalsAttach(view: WebView, listener: VitalsListener) {
        mainThreadExecutor.execute {
            javaScriptInterface.startTracking(view, listener)
        }
    }

    private fun attachVitals(threadId: Long, view: WebView?) {
        // A null view or an unattached interface skips vitals entirely, and no listener is created
        // in that case.
        view?.takeIf {
            isTracing(threadId) && sizeResolved
        }?.let {
            scheduleVitalsAttach(it, vitalsListenerFactory.create(threadId))
        }
    }

    /**
     * A thread counts as untracked until the repository has a size event for it, which keeps the
     * size event to one per thread.
     */
    private fun isUntracked(threadId: Long) = !repository.hasSizeEvent(threadId)

    private fun isTracing(threadId: Long) = repository.isTracing(threadId)

    private fun resolveWebViewSize(
        view: WebView,
        threadId: Long,
    ) {
        runCatching {
            // Each guard returns null to end the chain, so an already sized thread or a zero-sized
            // view records nothing; a 1080 by 0 view is skipped and a later callback retries, and
            // otherwise the resolver's Boolean becomes isLargeWebView.
            view.takeIf { isUntracked(threadId) }
                ?.takeIf { hasValidSize(it) }
                ?.let { resolveSize(it) }
                ?.let { createSizeEvent(it) }
                ?.also { recordEvent(threadId, it) }
        }.onFailure {
            // Exceptions from the resolver or the repository are reported as non-fatal and not
            // rethrown, so the callback that triggered sizing still records its own event.
            IBGDiagnostics.reportNonFatal(
                it,
                "Error while resolving WebViewSize",
            )
        }
    }

    private fun createSizeEvent(isLarge: Boolean) =
        WebViewSizeEvent(isLargeWebView = isLarge)

    private fun recordEvent(threadId: Long, event: WebViewEvent) {
        // Every callback goes through here, and events are stored by thread id rather than by the
        // tracker's traceId.
        repository.addEvent(threadId, event)
    }
}
