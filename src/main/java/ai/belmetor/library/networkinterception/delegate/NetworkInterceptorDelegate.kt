package ai.belmetor.library.networkinterception.delegate

import ai.belmetor.library.networkinterception.model.NetworkLogModel

/**
 * onBodyReady receives the body text and its size in bytes, and either may be null. Each consume
 * method returns whatever the matching body extractor returned. It returns null when no extractor
 * or policy is set, when the policy gives no decision, or when the body is not captured. A
 * non-null result, such as a wrapping stream, is the object the caller must go on using for the
 * body to be captured.
 */
interface NetworkInterceptorDelegate<REQUEST, RESPONSE : Any> {

    /**
     * Invalidates [requestHeaders] using the configured request headers invalidators.
     *
     * @param requestHeaders The raw HTTP request headers.
     * @param networkLogBuilder The builder of the network log the headers belong to.
     * @return The sanitized request headers.
     */
    fun invalidateRequestHeaders(
        requestHeaders: Map<String, String>?,
        networkLogBuilder: NetworkLogModel.Builder,
    ): Map<String, String>

    /**
     * Consumes and processes the body of an outgoing HTTP request.
     *
     * The request headers and [contentLength] are validated to decide whether the body
     * is captured. If so, the body created by [bodyFactory] is handed to the request body
     * extractor; otherwise a fallback body, if any, is passed to [onBodyReady].
     *
     * @param requestHeaders The HTTP request headers.
     * @param contentLength The declared length of the request body.
     * @param bodyFactory Creates the HTTP request body.
     * @param onBodyReady Receives the captured body and its size.
     * @return The [REQUEST] returned by the extractor, or null when the body is not captured.
     */
    fun consumeRequestBody(
        requestHeaders: Map<String, String>,
        contentLength: Long,
        bodyFactory: () -> Any,
        onBodyReady: ((body: String?, bodySize: Long?) -> Unit),
    ): REQUEST?

    /**
     * Consumes and processes the body of an incoming HTTP response.
     *
     * The response headers, [contentLength] and [url] are validated to decide whether the body
     * is captured. If so, the body created by [bodyFactory] is handed to the response body
     * extractor; otherwise a fallback body, if any, is passed to [onBodyReady].
     *
     * @param responseHeaders The HTTP response headers.
     * @param contentLength The declared length of the response body.
     * @param bodyFactory Creates the HTTP response body.
     * @param onBodyReady Receives the captured body and its size.
     * @param url An optional URL associated with the response.
     * @return The [RESPONSE] returned by the extractor, or null when the body is not captured.
     */
    fun consumeResponseBody(
        responseHeaders: Map<String, String>,
        contentLength: Long,
        bodyFactory: () -> Any,
        onBodyReady: ((body: String?, bodySize: Long?) -> Unit),
        url: String? = null,
    ): RESPONSE?
}
