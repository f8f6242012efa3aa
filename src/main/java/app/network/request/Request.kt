package app.network.request

import app.network.tls.ResponseCallback

/**
 * A request the network helpers send: a GET to url with headers. The callback, when given,
 * receives the response.
 */
open class Request(
    val url: String,
    headers: Map<String, String> = emptyMap(),
    val callback: ResponseCallback? = null,
) {
    val headers: MutableMap<String, String> = LinkedHashMap(headers)

    fun addHeaders(headers: Map<String, String>) {
        this.headers.putAll(headers)
    }
}
