/*
 * Connects a WebView's page to the recorder through a web message channel. attach records the view
 * as the target and runs WebViewUploadJob. establishChannel advances in stages across repeated
 * calls: it confirms the page's location, injects the script once per URL, then creates a two-port
 * channel and posts port2 to the page with a handshake message. State in lastUrl,
 * handshakeComplete and webMessageManager's ports carries progress between calls. A URL change or
 * a restart clears that state.
 */
package session.replay

import android.net.Uri
import android.webkit.WebView
import androidx.webkit.WebMessageCompat
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

internal class WebViewBridge(
    id: Int,
    private val injectScript: String,
    sessionToken: String,
    eventStore: (List<RRWebEvent>) -> Unit,
    logger: ForwardingLogger?,
    private val webMessageManager: WebMessageManager,
    mainDispatcher: CoroutineDispatcher,
    workerDispatcher: CoroutineDispatcher,
) : EventHandlerBase(
        id,
        eventStore,
        logger,
        mainDispatcher,
        workerDispatcher,
    ) {
    /**
     * Holds the URL whose location the page itself confirmed. The script and channel stages run
     * only while it equals the WebView's current url.
     */
    internal var lastUrl: String? = null
    /**
     * Turns true only when the injected script evaluates to "true" for lastUrl.
     */
    private var handshakeComplete = false
    /**
     * The session token travels inside this text, which is sent with port2 to the page.
     */
    private val handshakeMessage = "activate_recording_channel:$sessionToken"
    internal val channelMutex = Mutex()

    override val key: String
        get() = "Webview"

    /**
     * The bridge counts as enabled only once both channel ports exist.
     */
    override val isEnabled: Boolean
        get() =
            webMessageManager.port1 != null &&
                webMessageManager.port2 != null

    /**
     * Clears started and resets the event processor. If the target is a WebView, it then launches
     * a fresh WebViewUploadJob for that view.
     */
    override fun release() {
        started = false
        mainDispatcher.cancelChildren()
        eventProcessor.reset()
        logger?.debugLazy(WebViewClearMessage(this))
        (target as? WebView)?.let { view -> launch { WebViewUploadJob(this@WebViewBridge, view).run() } }
    }

    /** Records [webView]: opens the message channel to its page. */
    suspend fun attach(webView: WebView) {
        target = webView
        WebViewUploadJob(this, webView).run()
    }

    suspend fun establishChannel(webView: WebView) {
        // Without both channel creation and message posting in the installed WebView, the method
        // returns without changing any state.
        if (!WebViewFeature.isFeatureSupported(WebViewFeature.CREATE_WEB_MESSAGE_CHANNEL) ||
            !WebViewFeature.isFeatureSupported(WebViewFeature.POST_WEB_MESSAGE)
        ) return

        // An already started bridge drops its handshake and port references, so the following
        // steps rebuild the channel from scratch.
        if (started) {
            started = false
            handshakeComplete = false
            webMessageManager.port1?.close()
            webMessageManager.port1 = null
            webMessageManager.port2 = null
            webMessageManager.callback = null
        }
        // The location probe and the injected script both need JavaScript.
        if (!webView.settings.javaScriptEnabled) {
            webView.settings.javaScriptEnabled = true
        }

        val currentUrl = webView.url
        // Missing, blank or about:blank pages have nothing to record, and lastUrl stays unchanged.
        if (currentUrl.isNullOrBlank() || currentUrl == "about:blank") return

        // These checks throw if the caller was cancelled, which stops work before the next script
        // evaluation or port change.
        currentCoroutineContext().ensureActive()
        // A new URL invalidates the old page's channel, so the ports are cleared and the page's
        // own location is read back.
        if (currentUrl != lastUrl) {
            handshakeComplete = false
            webMessageManager.port1?.close()
            webMessageManager.port1 = null
            webMessageManager.port2 = null
            webMessageManager.callback = null
            val locationHref =
                WebViewEvaluator.evaluateJavascriptSuspend(
                    webView,
                    "window.location.href",
                ) ?: return
            // The result comes back quoted, so for example "\"x\"" becomes x. An empty or
            // about:blank result becomes null.
            val cleanedHref =
                if (locationHref.isNotEmpty() && !locationHref.equals("about:blank", ignoreCase = true)) {
                    locationHref.removeSurrounding("\"")
                } else {
                    null
                }
            // lastUrl only advances when the page's location matches WebView.url. On a mismatch,
            // the next call repeats the check.
            if (cleanedHref == null || cleanedHref != currentUrl) return
            lastUrl = cleanedHref
        }

        currentCoroutineContext().ensureActive()
        // The script is injected at most once per confirmed URL until it succeeds. Any result
        // other than "true" leaves the flag false, so the next call injects again.
        if (lastUrl == currentUrl && !handshakeComplete) {
            val result =
                WebViewEvaluator.evaluateJavascriptSuspend(
                    webView,
                    injectScript,
                )
            handshakeComplete = result == "true"
        }

        currentCoroutineContext().ensureActive()
        if (lastUrl == currentUrl && handshakeComplete) {
            // Once both ports exist, later calls skip channel setup entirely.
            val needChannel = webMessageManager.port1 == null || webMessageManager.port2 == null
            if (needChannel) {
                if (WebViewFeature.isFeatureSupported(WebViewFeature.CREATE_WEB_MESSAGE_CHANNEL) &&
                    WebViewFeature.isFeatureSupported(WebViewFeature.POST_WEB_MESSAGE)
                ) {
                    if (webMessageManager.port1 == null || webMessageManager.port2 == null) {
                        try {
                            // The channel yields two entangled ports. port1 stays on this side and
                            // port2 is handed to the page.
                            WebViewCompat.createWebMessageChannel(webView)
                                .let { ports ->
                                    webMessageManager.port1 = ports[0]
                                    webMessageManager.port2 = ports[1]
                                }
                        } catch (e: Exception) {
                            // Channel creation failed; the ports stay unset
                        }
                    }
                }
                // The callback is installed and the processor reset whenever setup ran, even if
                // channel creation left the ports unset.
                webMessageManager.callback = WebMessageCallback(this)

                eventProcessor.reset()

                val port1 = webMessageManager.port1
                val port2 = webMessageManager.port2
                if (port1 != null && port2 != null) {
                    // Messages the page posts through port2 arrive on port1 via
                    // MessagePortListener.
                    port1.setWebMessageCallback(
                        MessagePortListener(
                            webMessageManager,
                        ),
                    )
                    val portMessage =
                        WebMessageCompat(
                            handshakeMessage,
                            arrayOf(port2),
                        )
                    // Target only the page's origin; fall back to any origin.
                    val uri =
                        try {
                            Uri.parse(currentUrl).let {
                                Uri.Builder()
                                    .scheme(it.scheme ?: "https")
                                    .authority(it.authority ?: "")
                                    .build()
                            }
                        } catch (e: Exception) {
                            Uri.parse("*")
                        }
                    // The message, with port2, is delivered only to a page whose origin matches
                    // uri.
                    WebViewCompat.postWebMessage(webView, portMessage, uri)
                }
            }
        }
    }
}
