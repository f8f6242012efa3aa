/*
 * HTTPS connection factory that adds connect and read timeouts to every connection. For POST
 * connections, it also adds gzip streaming settings when the core configuration enables gzip.
 */
package app.events2

import app.network.tls.ConnectionFactory
import javax.net.ssl.HttpsURLConnection

class TimedHttpsConnector : ConnectionFactory() {
    /**
     * The value is read once, when the connector is built. It falls back to 15000 ms when the
     * client config or its timeout is null.
     */
    val connectTimeout =
        SdkClient.getInstance().config?.connectTimeoutMillis ?: 15000

    override fun createConnection(url: String): HttpsURLConnection =
        super.createConnection(url).also { connection ->
            connection.connectTimeout = connectTimeout
            connection.readTimeout = 20000
        }

    override fun createPostConnection(
        url: String, params: Map<*, *>?
    ): HttpsURLConnection = super.createPostConnection(url, params).also { connection ->
        val core = SdkClient.INSTANCE
        // The active configuration is read under the core's lock
        val config = synchronized(core) { core.config }
        if (config?.isGzipEnabled == true) {
            connection.setRequestProperty("Content-Encoding", "gzip")
            // A chunk length of 0 selects the default chunk size, so the body is streamed without
            // a fixed Content-Length.
            connection.setChunkedStreamingMode(0)
        }
    }
}
