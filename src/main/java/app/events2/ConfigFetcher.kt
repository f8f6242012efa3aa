package app.events2

import app.network.TlsConnectionFactory
import app.network.request.Request
import app.network.withDefaultHeaders
import app.state.Log2
import java.net.URLEncoder
import org.json.JSONObject

/**
 * Fetches the remote configuration for a site and mobile user.
 */
object ConfigFetcher {
    /** Where the configuration is served; a setting at start may point it elsewhere. */
    @JvmStatic
    @Volatile
    var configUrl: String = "https://config.sample.example/mobile/config"

    /**
     * Tries up to retries + 1 times while the server cannot be reached or answers 5xx. Any other
     * failure gives a config with status RemoteConfig.STATUS_FAILED; it never throws.
     */
    @JvmStatic
    fun fetchConfiguration(siteId: String, userId: String, connection: TlsConnectionFactory, retries: Int): RemoteConfig {
        val url = "$configUrl?siteId=${URLEncoder.encode(siteId, "UTF-8")}&mobileUid=${URLEncoder.encode(userId, "UTF-8")}"
        var attempt = 0
        while (true) {
            try {
                val response = connection.execute(Request(url, withDefaultHeaders(emptyMap())))
                if (response.isSuccessful) return RemoteConfig.fromJson(siteId, userId, JSONObject(response.body ?: ""))
                if (response.statusCode < 500 || attempt >= retries) return failed("status ${response.statusCode}")
            } catch (e: java.io.IOException) {
                if (attempt >= retries) return failed(e.toString())
            } catch (e: Exception) {
                return failed(e.toString())
            }
            attempt++
        }
    }

    private fun failed(reason: String): RemoteConfig {
        Log2.info("ConfigFetcher", "Failed fetching configuration: $reason")
        return RemoteConfig().also { it.status = RemoteConfig.STATUS_FAILED }
    }
}
