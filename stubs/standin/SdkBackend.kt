// Stands in for the device-data SDK's backend: its remote configuration, and the events, errors and pixels it takes.
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.GZIPInputStream
import org.json.JSONArray
import org.json.JSONObject

/**
 * Answers <any>/config with a configuration (version 1000, a one-second event buffer, [features]); takes every other request with 200.
 * Everything it received is kept, in order.
 */
class SdkBackend : HttpHandler {
    data class Received(val method: String, val path: String, val body: String)

    /** While false the server is unreachable in effect: it answers 503 and keeps nothing. */
    @Volatile
    var available = true

    val received: MutableList<Received> = CopyOnWriteArrayList()

    override fun handle(exchange: HttpExchange) {
        val raw = exchange.requestBody.use { it.readBytes() }
        val gzip = exchange.requestHeaders.getFirst("Content-Encoding") == "gzip"
        val body = (if (gzip) GZIPInputStream(raw.inputStream()).readBytes() else raw).toString(Charsets.UTF_8)
        val path = exchange.requestURI.path
        if (!available) {
            exchange.sendResponseHeaders(503, -1)
            exchange.close()
            return
        }
        received.add(Received(exchange.requestMethod, path, body))
        val answer = if (path.endsWith("/config")) configuration().toString().toByteArray() else ByteArray(0)
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, if (answer.isEmpty()) -1 else answer.size.toLong())
        if (answer.isNotEmpty()) exchange.responseBody.use { it.write(answer) }
        exchange.close()
    }

    /** The features the configuration carries (JSON objects with name, value, mode and properties): the fingerprint's fields (deviceName switched off), referral events,
     *  gestures gathered two seconds at a time, and one analytics pixel to this server, with site, device and advertising id in its path. */
    @Volatile
    var features: JSONArray = JSONArray().put(
        JSONObject().put("name", "deviceInfo").put("value", "on").put(
            "properties",
            JSONArray(listOf("platform", "osVersion", "osApiLevel", "cpuCount", "displayResolution", "locale", "timeZoneName", "installationId", "isFirstRun")
                .map { JSONObject().put("key", it).put("value", "true") })
                .put(JSONObject().put("key", "deviceName").put("value", "false")),
        ),
    ).put(
        JSONObject().put("name", "referralEvent").put("value", "on")
            .put("properties", JSONArray().put(JSONObject().put("key", "enabled").put("value", "true"))),
    ).put(
        JSONObject().put("name", "app/gestures").put("value", "on").put(
            "properties",
            JSONArray().put(
                JSONObject().put("key", "detectorProps").put(
                    "value",
                    JSONObject().put("collectIntervalSeconds", 2).put("collectSleepDurationSeconds", 1).toString(),
                ),
            ),
        ),
    ).put(
        JSONObject().put("name", "analytics").put("value", "on").put(
            "properties",
            JSONArray().put(JSONObject().put("key", "pixel").put("value", "https://mobile.sample.example:18443/pixel/#SID#/#MID#/#GID#")),
        ),
    )

    private fun configuration() = JSONObject()
        .put("version", "1000")
        .put("sdkConfiguration", JSONObject().put("bufferSeconds", 1))
        .put("features", features)
}
