/*
 * Sends web view lifecycle events to every listener held by the service locator's registry. Each
 * dispatch method builds one TimeCapture on the caller's thread and hands a task to the locator's
 * dispatch executor. That task locks the listener collection and calls the matching callback on
 * each listener in iteration order. The creation time comes from the caller and is passed on
 * unchanged, so it and the TimeCapture reach every listener of one event together. Nothing here
 * filters or reorders events, so listeners see them in the order the executor runs the tasks.
 */
package ai.belmetor.library.webview.dispatch

import ai.belmetor.library.model.TimeCapture
import ai.belmetor.library.webview.di.WebViewServiceLocator
import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import java.util.concurrent.Executor

internal object WebViewEventDispatcher {
    /**
     * A getter, not a stored value: each access asks the registry again, so listeners added after
     * this object loads still receive later events.
     */
    private val listeners2: Iterable<WebViewEventListener> get() = obtainListeners()

    /**
     * Looked up on every dispatch, so the executor is whatever the service locator provides at
     * call time.
     */
    private val executor: Executor get() = WebViewServiceLocator.dispatchExecutor

    @JvmStatic
    fun dispatchLoadUrl(createdAt: Long, webView: WebView, url: String?) {
        // Built before the hand-off, on the thread that reported the event, and shared by every
        // listener of this one event rather than made per listener.
        val timeCapture = TimeCapture()

        // Listener code runs wherever the executor runs the task; with a queuing executor this
        // call returns before any listener sees the event.
        executor.execute {
            // Locking the collection keeps other code that synchronizes on the same object from
            // changing it during the loop, and a slow listener delays the rest of this loop.
            synchronized(listeners2) {
                for (listener in listeners2) {
                    listener.onLoadUrl(createdAt, webView, url, timeCapture)
                }
            }
        }
    }

    @JvmStatic
    fun dispatchLoadDataWithBaseUrl(createdAt: Long, webView: WebView) {
        val timeCapture = TimeCapture()
        executor.execute {
            synchronized(listeners2) {
                for (listener in listeners2) {
                    listener.onLoadDataWithBaseUrl(createdAt, webView, timeCapture)
                }
            }
        }
    }

    @JvmStatic
    fun dispatchLoadUrlWithHeaders(
        createdAt: Long,
        webView: WebView,
        url: String?,
        headers: Map<String, String>?
    ) {
        val timeCapture = TimeCapture()
        executor.execute {
            synchronized(listeners2) {
                for (listener in listeners2) {
                    // Uses the same onLoadUrl name as dispatchLoadUrl, but calls the overload that
                    // takes headers, which may be null.
                    listener.onLoadUrl(createdAt, webView, url, headers, timeCapture)
                }
            }
        }
    }

    @JvmStatic
    fun dispatchPageFinished(createdAt: Long, webView: WebView?, url: String?) {
        val timeCapture = TimeCapture()
        executor.execute {
            synchronized(listeners2) {
                for (listener in listeners2) {
                    listener.onPageFinished(createdAt, webView, url, timeCapture)
                }
            }
        }
    }

    @JvmStatic
    fun dispatchPostUrl(createdAt: Long, webView: WebView, url: String?, postData: ByteArray?) {
        val timeCapture = TimeCapture()
        executor.execute {
            synchronized(listeners2) {
                for (listener in listeners2) {
                    listener.onPostUrl(createdAt, webView, url, postData, timeCapture)
                }
            }
        }
    }

    @JvmStatic
    fun dispatchLoadData(createdAt: Long, webView: WebView) {
        val timeCapture = TimeCapture()
        executor.execute {
            synchronized(listeners2) {
                for (listener in listeners2) {
                    listener.onLoadData(createdAt, webView, timeCapture)
                }
            }
        }
    }

    @JvmStatic
    fun dispatchShouldOverrideUrlLoadingStarted(
        createdAt: Long,
        webView: WebView?,
        request: WebResourceRequest?
    ) {
        val timeCapture = TimeCapture()
        executor.execute {
            synchronized(listeners2) {
                for (listener in listeners2) {
                    // Paired with dispatchShouldOverrideUrlLoadingEnded; each call makes its own
                    // TimeCapture, so the start and end events carry separate captures.
                    listener.shouldOverrideUrlLoadingStarted(createdAt, webView, request, timeCapture)
                }
            }
        }
    }

    @JvmStatic
    fun dispatchShouldOverrideUrlLoadingEnded(
        createdAt: Long,
        webView: WebView?,
        request: WebResourceRequest?,
        shouldOverride: Boolean
    ) {
        val timeCapture = TimeCapture()
        executor.execute {
            synchronized(listeners2) {
                for (listener in listeners2) {
                    // Carries the override decision the caller reached, so listeners see the
                    // outcome along with the request.
                    listener.shouldOverrideUrlLoadingEnded(
                        createdAt, webView, request, shouldOverride, timeCapture
                    )
                }
            }
        }
    }

    @JvmStatic
    fun dispatchPageStarted(createdAt: Long, webView: WebView?, url: String?, favicon: Bitmap?) {
        val timeCapture = TimeCapture()
        executor.execute {
            synchronized(listeners2) {
                for (listener in listeners2) {
                    listener.onPageStarted(createdAt, webView, url, favicon, timeCapture)
                }
            }
        }
    }

    @JvmStatic
    fun dispatchReceivedError(
        createdAt: Long,
        webView: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        val timeCapture = TimeCapture()
        executor.execute {
            synchronized(listeners2) {
                for (listener in listeners2) {
                    listener.onReceivedError(createdAt, webView, request, error, timeCapture)
                }
            }
        }
    }

    @JvmStatic
    fun dispatchReceivedHttpError(
        createdAt: Long,
        webView: WebView?,
        request: WebResourceRequest?,
        response: WebResourceResponse?
    ) {
        val timeCapture = TimeCapture()
        executor.execute {
            synchronized(listeners2) {
                for (listener in listeners2) {
                    listener.onReceivedHttpError(createdAt, webView, request, response, timeCapture)
                }
            }
        }
    }

    /**
     * Returns the registry's collection itself, which the dispatch loops both lock and iterate.
     */
    private fun obtainListeners(): Iterable<WebViewEventListener> {
        return WebViewServiceLocator.registry.listeners
    }
}
