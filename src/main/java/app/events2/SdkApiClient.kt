package app.events2

import android.content.Context
import app.network.TlsConnectionFactory
import app.network.request.BodyRequest
import app.network.withDefaultHeaders
import app.pixel.PixelRequest
import app.state.Log2
import app.state.SdkStateCheck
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
     * POSTs [json] to [url], with the signature header when there is one. False when the server
     * cannot be reached or refuses the request.
     */
    fun sendRequest(tag: String, url: String?, json: JSONObject, body: String, signature: String?): Boolean {
        if (url == null) return false
        val headers = if (signature != null) defaultHeaders + ("X-Signature" to signature) else defaultHeaders
        return try {
            val response = connection.execute(BodyRequest(url, json, headers))
            if (!response.isSuccessful) Log2.debug("SampleAPIClient", "$tag got ${response.statusCode}")
            response.isSuccessful
        } catch (e: Exception) {
            Log2.debug("SampleAPIClient", "$tag failed: ${e.message}")
            false
        }
    }

    fun sendCollectorEvent(event: DeviceInfoEvent): Boolean {
        val json = toJson(event)
        val body = json.toString()
        return sendRequest(event.eventType.tag, "$baseUrl/${Endpoints.nameOf(2).lowercase()}", json, body, sign(body))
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
