package session.replay

import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.webkit.WebViewFeature
import com.amplitude.android.sessionreplay.SessionReplayInternal
import java.util.UUID
import kotlinx.coroutines.Dispatchers

class WebViewManager(
    storeEvents: BackgroundQueueStoreFunction,
    scope: SessionReplayInternal,
    context: Context,
    val logger: ForwardingLogger,
) : EventRecorder(storeEvents, scope, Dispatchers.Main) {
    /**
     * Random per instance.
     */
    internal val uuid = UUID.randomUUID().toString()

    /**
     * Lazy, so the WebView is created only on first access.
     */
    private val webView =
        lazy({
            loadScript(context)
        })

    /** The recorder script injected into each page, with this manager's handshake token. */
    internal val bridgeScript: String by lazy(RrwebScriptLoader(context, this))

    init {
        // Missing features only log a warning; construction still completes.
        if (!WebViewFeature.isFeatureSupported(WebViewFeature.CREATE_WEB_MESSAGE_CHANNEL) ||
            !WebViewFeature.isFeatureSupported(WebViewFeature.POST_WEB_MESSAGE)
        ) {
            logger.warn("WebViewManager: WebMessagePort features are not supported on this device.")
        }
    }

    private fun loadScript(context: Context): WebView {
        val webView: WebView =
            WebView(context.applicationContext).apply {
                settings.javaScriptEnabled = true
                webViewClient = WebViewClient()
                // Exposes WebAppInterface to page scripts under the name "AndroidBridge".
                addJavascriptInterface(WebAppInterface(logger), "AndroidBridge")
                // layout is not triggered on a View not attached to a window, hence need to do a fixed size here
                // otherwise web snapshot is empty.
                layout(0, 0, 512, 512)
            }
        return webView
    }
}
