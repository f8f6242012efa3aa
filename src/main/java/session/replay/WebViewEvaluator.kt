package session.replay

import android.webkit.WebView
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

internal object WebViewEvaluator {
    /**
     * Evaluate JavaScript with cancellation support and proper callback handling.
     */
    suspend fun WebView.evaluateJavascriptSuspend(script: String): String? =
        suspendCancellableCoroutine { continuation ->
            evaluateJavascript(script) { result ->
                continuation.resume(result)
            }
        }
}
