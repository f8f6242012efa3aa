package app.network

/**
 * The JSON headers every SDK request carries, with headers added over them.
 */
fun withDefaultHeaders(headers: Map<String, String>): Map<String, String> =
    mapOf("Accept" to "application/json", "Content-Type" to "application/json; charset=utf-8") + headers
