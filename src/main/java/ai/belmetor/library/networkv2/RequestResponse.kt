package ai.belmetor.library.networkv2

/**
 * The backend's answer: status code, body (the text, or null for a downloaded file) and headers.
 */
class RequestResponse(
    val responseCode: Int,
    val responseBody: Any?,
    val headers: Map<String, String> = emptyMap(),
) {
    override fun toString(): String = "RequestResponse(code = $responseCode, body = $responseBody)"
}
