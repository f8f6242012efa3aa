/*
 * Wraps WebView.evaluateJavascript as a suspend call: the coroutine suspends until the script
 * callback fires, then resumes with its result, which may be null.
 */
package session.replay

import android.webkit.WebView
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

internal object WebViewEvaluator {
    /**
     * Evaluate JavaScript with cancellation support and proper callback handling.
     */
    suspend fun evaluateJavascriptSuspend(webView: WebView, script: String): String? =
        suspendCancellableCoroutine { continuation ->
            webView.evaluateJavascript(script) { result ->
                continuation.resume(result)
            }
        }
}
