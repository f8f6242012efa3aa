package app.network.request

import app.network.tls.ResponseCallback
import org.json.JSONObject

/**
 * A request that POSTs body as JSON.
 */
open class BodyRequest(
    url: String,
    val body: JSONObject,
    headers: Map<String, String> = emptyMap(),
    callback: ResponseCallback? = null,
) : Request(url, headers, callback)
