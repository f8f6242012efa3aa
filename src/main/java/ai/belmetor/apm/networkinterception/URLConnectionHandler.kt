/*
 * Opens URL connections and, when URLConnection interception is enabled and the URL is HTTP or
 * HTTPS, swaps the connection for one made by a NetworkInterceptionModule factory. openConnection
 * always opens the real connection first, then checks the protocol and flag, and getUrlConnection
 * picks the factory from the connection's type.
 */
package ai.belmetor.apm.networkinterception

import ai.belmetor.apm.networking.ApmNetworkInterceptorHelper
import ai.belmetor.library.networkinterception.NetworkInterceptionModule
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import javax.net.ssl.HttpsURLConnection

object URLConnectionHandler {
    @JvmStatic
    @Throws(IOException::class)
    fun openConnection(url: URL): URLConnection {
        val connection = url.openConnection()
        // The connection is opened before this check, so an ftp URL, or any URL while interception
        // is off, returns the untouched connection.
        if (isHttp(url) && isValidToIntercept) {
            return getUrlConnection(connection)
        }
        return connection
    }

    private fun getUrlConnection(connection: URLConnection): URLConnection =
        when (connection) {
            is HttpsURLConnection -> {
                // HttpsURLConnection is a subclass of HttpURLConnection, so this branch must come
                // first or HTTPS connections would reach the URL connection factory; a null
                // factory result falls back to the original connection.
                NetworkInterceptionModule.getOkHttpFactory().create(connection.url to connection) ?: connection
            }
            is HttpURLConnection -> {
                NetworkInterceptionModule.getUrlConnectionFactory().create(connection.url to connection) ?: connection
            }
            else -> {
                connection
            }
        }

    private fun isHttp(url: URL): Boolean {
        // A null protocol counts as not HTTP, so the connection is not intercepted.
        val protocol = url.protocol ?: return false

        return protocol.equals("http", ignoreCase = true) ||
            protocol.equals("https", ignoreCase = true)
    }

    /**
     * Read on every call, so a change to the interception flag applies to the next connection
     * opened.
     */
    private val isValidToIntercept: Boolean
        get() =
            ApmNetworkInterceptorHelper.isUrlConnectionInterceptionEnabled
}
