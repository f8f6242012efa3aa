/*
 * Forwards the data of each non-null message received on a web message port to the manager's
 * callback, if one is set.
 */
package session.replay

import androidx.webkit.WebMessageCompat
import androidx.webkit.WebMessagePortCompat

internal class MessagePortListener(private val manager: WebMessageManager) : WebMessagePortCompat.WebMessageCallbackCompat() {
    override fun onMessage(port: WebMessagePortCompat, message: WebMessageCompat?) {
        message?.data?.let { data ->
            manager.messageCallback?.invoke(data)
        }
    }
}
