package session.replay

import androidx.webkit.WebMessagePortCompat

/**
 * The two ends of a page's message channel: [port1] stays here and receives, [port2] is handed
 * to the page. Messages received go to [callback].
 */
internal class WebMessageManager {
    var port1: WebMessagePortCompat? = null
    var port2: WebMessagePortCompat? = null
    var callback: WebMessageCallback? = null

    val messageCallback: ((String) -> Unit)?
        get() = callback
}

/**
 * Hands each message a page posts to its bridge.
 */
internal class WebMessageCallback(
    private val bridge: WebViewBridge,
) : (String) -> Unit {
    override fun invoke(message: String) = bridge.sendEvent(message)
}

/**
 * Stores the replay events a WebView's bridge produced through its manager.
 */
internal class WebViewMessageHandler(
    private val manager: WebViewManager,
) : (List<RRWebEvent>) -> Unit {
    override fun invoke(events: List<RRWebEvent>) = manager.storeEvents(events)
}
