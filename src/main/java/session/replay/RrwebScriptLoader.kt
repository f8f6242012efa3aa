/*
 * Reads the asset text and replaces every handshake placeholder with the WebViewManager's uuid.
 */
package session.replay

import android.content.Context
import java.io.IOException

/**
 * Loads the rrweb script asset and inserts the handshake token
 */
internal class RrwebScriptLoader(
    private val context: Context,
    private val config: WebViewManager,
) : () -> String {
    override fun invoke(): String =
        try {
            context.assets
                .open("amp-rrweb.js")
                .bufferedReader()
                .use { it.readText() }
        } catch (e: IOException) {
            ""
        }.replace("__AMP_HANDSHAKE_TOKEN__", config.uuid)
}
