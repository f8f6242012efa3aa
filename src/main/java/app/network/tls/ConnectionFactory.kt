/*
 * Builds HTTPS connections from a URL string: createConnection opens the connection, rejects any
 * non-HTTPS result, installs the lazily created socket factory and sets a JSON content type.
 * openConnection and createPostConnection both call it and then copy caller headers onto the
 * connection, and the POST variant also switches the method and enables output. Because headers
 * are applied after the defaults, a caller-supplied Content-Type replaces the JSON one.
 */
package app.network.tls

import app.state.DefaultSslContextFactory
import app.state.Log2
import java.io.IOException
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSocketFactory

/**
 * Factory that creates HTTPS connections with a JSON content type and,
 * when one is available, a custom SSLSocketFactory.
 */
abstract class ConnectionFactory {
    /**
     * Created on first use and reused for every connection from this instance; a null value leaves
     * the connection's default socket factory in place.
     */
    private val socketFactoryLazy: Lazy<SSLSocketFactory?> = lazy { DefaultSslContextFactory() }
    private fun getSocketFactory(): SSLSocketFactory? = socketFactoryLazy.value

    companion object

    private fun applyRequestProperties(connection: HttpsURLConnection, requestHeaders: Map<*, *>?) {
        if (requestHeaders != null) {
            try {
                val entries = requestHeaders.entries
                for (entry in entries) {
                    // A non-String key or value throws here, is caught below and ends the loop, so
                    // later entries are not applied; a null map is skipped entirely.
                    connection.setRequestProperty(entry.key as String, entry.value as String?)
                }
            } catch (e: Throwable) {
                Log2.logError("ConnectionFactory", "Failed setting request property", e)
            }
        }
    }

    @Throws(IOException::class)
    fun openConnection(serverUrl: String, requestHeaders: Map<*, *>?): HttpsURLConnection {
        val connection = createConnection(serverUrl)
        applyRequestProperties(connection, requestHeaders)
        return connection
    }

    @Throws(IOException::class)
    open fun createConnection(serverUrl: String): HttpsURLConnection {
        val url = URL(serverUrl)
        val httpsUrl = url.openConnection() as? HttpsURLConnection
            ?: throw IOException("The server URL must use HTTPS protocol")
        if (getSocketFactory() != null) {
            httpsUrl.sslSocketFactory = getSocketFactory()
        }
        httpsUrl.setRequestProperty("Content-Type", "application/json; charset=utf-8")
        httpsUrl.doInput = true

        return httpsUrl
    }

    @Throws(IOException::class)
    open fun createPostConnection(serverUrl: String, requestHeaders: Map<*, *>?): HttpsURLConnection {
        val connection = createConnection(serverUrl)
        applyRequestProperties(connection, requestHeaders)
        connection.requestMethod = "POST"
        connection.doOutput = true
        return connection
    }
}
