/*
 * Runs one WebView capture under the bridge's mutex, capped at 500 ms, skipping overlapping runs
 * and logging failures other than cancellation.
 */
package session.replay

import android.webkit.WebView
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.withTimeout

internal class WebViewUploadJob(private val uploader: WebViewBridge, private val webView: WebView) {

    suspend fun run() {
        // The lock never suspends, so a concurrent run skips rather than waits.
        if (!uploader.channelMutex.tryLock()) {
            uploader.logger?.infoLazy(WebviewCheckSkippedMessage)
            return
        }

        try {
            withTimeout(500L) {
                WebViewCaptureCoroutine(uploader, webView)()
            }
        } catch (e: Exception) {
            // Timeouts throw TimeoutCancellationException, which is a CancellationException, so
            // they propagate without being logged.
            if (e is CancellationException) {
                throw e
            }
            uploader.logger?.errorLazyWithThrowable(e, WebviewCheckErrorMessage(e))
        } finally {
            uploader.channelMutex.unlock()
        }
    }
}
