/*
 * Opens a connection for a URL and returns either a wrapped, intercepted connection or the
 * original one. Endpoints that isExcludedUrl matches keep the raw connection, and other HTTP and
 * HTTPS connections go to one of the module's factories. A null from a factory or any thrown error
 * falls back to the raw connection, so callers always get something usable.
 */
package ai.belmetor.library.networkinterception.urlconnection

import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.networkinterception.NetworkInterceptionModule
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.extenstions.constructErrorMessage
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import javax.net.ssl.HttpsURLConnection

object IBGUrlConnectionHandler {
    private fun wrapConnection(
        connection: URLConnection,
        url: URL
    ): HttpURLConnection? {
        return when {
            // HTTPS must be tested first because HttpsURLConnection is a subclass of
            // HttpURLConnection, and swapping the branches would send secure connections to the
            // HTTP factory.
            connection is HttpsURLConnection -> NetworkInterceptionModule.getOkHttpFactory().create(
                Pair(
                    url,
                    connection
                )
            )

            connection is HttpURLConnection -> NetworkInterceptionModule.getUrlConnectionFactory()
                .create(
                    Pair(url, connection)
                )

            else -> null
        }
    }

    @JvmStatic
    fun openMonitoredConnection(url: URL): URLConnection {
        // This is outside runCatching, so an IOException from opening the connection reaches the
        // caller unchanged.
        val connection = url.openConnection()
        return runCatching {
            // SDK endpoints keep the plain connection, everything else gets wrapped
            connection.takeIf { isExcludedUrl(url) } ?: wrapConnection(connection, url)
        }.getOrElse { e ->
            val errMsg = constructErrorMessage(null, e)
            InstabugCore.reportError(e, errMsg)
            BelmetorSDKLogger.e("BELMETOR-Core", errMsg, e)
            null
        } ?: connection
    }

    /**
     * Both host and path must match: an excluded host with path /api/sdk/v3/crashes keeps the raw
     * connection, while the same path on any other host gets wrapped.
     */
    private fun isExcludedUrl(url: URL): Boolean {
        return isInstabugHost(url) &&
            (isFeaturesUrl(url) || isDiagnosticsUrl(url) || isCrashUrl(url))
    }

    /**
     * Uses endsWith, unlike the contains checks below, so a path such as /api/sdk/v3/crashes/42 is
     * not excluded.
     */
    private fun isCrashUrl(url: URL): Boolean = url.path.endsWith(
        "api/sdk/v3/crashes"
    )

    private fun isFeaturesUrl(url: URL): Boolean = url.path.contains(
        "api/sdk/v3/features"
    )

    private fun isDiagnosticsUrl(url: URL): Boolean = url.path.contains(
        "api/sdk/v3/diagnostics"
    )

    /**
     * A null host yields false, so such URLs are never excluded.
     */
    private fun isInstabugHost(url: URL): Boolean = url.host?.contains("instabug", ignoreCase = true) == true
}
