package app.events2

import android.content.Context
import app.network.TlsConnectionFactory
import app.network.request.BodyRequest
import app.network.withDefaultHeaders
import app.pixel.PixelRequest
import app.state.Log2
import app.state.SdkStateCheck
import java.io.IOException
import org.json.JSONObject

/**
 * Sends the SDK's events and pixels to its server over HTTPS.
 */
class SdkApiClient(private val context: Context) {

    private val connection = TlsConnectionFactory(TimedHttpsConnector())

    val defaultHeaders: Map<String, String>
        get() = withDefaultHeaders(mapOf("X-Package" to context.packageName))

    /** The event's envelope: its type, data and timestamp. */
    fun toJson(event: BaseEvent): JSONObject = event.toEnvelope()

    /** Lowercase hex SHA-256 of the exact body sent, so the server can check it arrived whole. */
    fun sign(body: String): String = SdkStateCheck.hash(body)

    /**
     * POSTs [json] to [url], with the signature header when there is one. Throws when the server
     * cannot be reached or refuses the request, so the caller keeps the event.
     */
    @Throws(IOException::class)
    fun sendRequest(tag: String, url: String?, json: JSONObject, body: String, signature: String?) {
        if (url == null) throw IOException("$tag: no url")
        val headers = if (signature != null) defaultHeaders + ("X-Signature" to signature) else defaultHeaders
        val response = connection.execute(BodyRequest(url, json, headers))
        if (!response.isSuccessful) throw IOException("$tag got ${response.statusCode}")
    }

    @Throws(IOException::class)
    fun sendCollectorEvent(event: DeviceInfoEvent) {
        val json = toJson(event)
        val body = json.toString()
        sendRequest(event.eventType.tag, baseUrl?.let { "$it/${Endpoints.nameOf(2).lowercase()}" }, json, body, sign(body))
    }

    fun sendPixel(pixel: PixelRequest): Boolean =
        try {
            connection.execute(pixel).isSuccessful
        } catch (e: Exception) {
            Log2.debug("SampleAPIClient", "pixel failed: ${e.message}")
            false
        }

    companion object {
        @JvmStatic
        @Volatile
        var baseUrl: String? = null

        @JvmStatic
        @Volatile
        var unsignedUrl: String? = null

        @JvmStatic
        fun isBlank(value: String?): Boolean = value == null || value.isBlank()
    }
}
