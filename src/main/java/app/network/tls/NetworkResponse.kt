package app.network.tls

/**
 * An HTTP answer: its status code and body (the error body for codes from 400).
 */
data class NetworkResponse(val statusCode: Int, val body: String?) {
    val isSuccessful: Boolean get() = statusCode in 200..299
}
