/*
 * Decides, per request or response, whether a body is captured. Both the extractor and the policy
 * for that direction must be present and the policy must return a result; otherwise null is
 * returned and onBodyReady is never called. Header sanitizing is handed to the invalidator.
 */
package ai.belmetor.library.networkinterception.delegate

import ai.belmetor.library.networkinterception.delegate.extract.BodyExtractor
import ai.belmetor.library.networkinterception.delegate.validate.BodyPolicy
import ai.belmetor.library.networkinterception.invalidate.RequestHeadersInvalidator
import ai.belmetor.library.networkinterception.model.NetworkLogModel

internal class NetworkInterceptorDelegateImpl(
    private val requestHeadersInvalidators: RequestHeadersInvalidator,
    private val requestHeadersValidator: BodyPolicy?,
    private val responseHeadersValidator: BodyPolicy?,
    private val requestBodyExtractor: BodyExtractor<Any>?,
    private val responseBodyExtractor: BodyExtractor<Any>?,
) : NetworkInterceptorDelegate<Any, Any> {

    /**
     * A null result from the invalidator becomes an empty map, so callers always receive a
     * non-null map.
     */
    override fun invalidateRequestHeaders(
        requestHeaders: Map<String, String>?,
        networkLogBuilder: NetworkLogModel.Builder,
    ): Map<String, String> = requestHeadersInvalidators.invalidate(
        requestHeaders = requestHeaders,
        networkLogBuilder = networkLogBuilder,
    ).orEmpty()

    override fun consumeRequestBody(
        requestHeaders: Map<String, String>,
        contentLength: Long,
        bodyFactory: () -> Any,
        onBodyReady: ((body: String?, bodySize: Long?) -> Unit),
    ): Any? {
        // Checked before the policy, so a missing extractor returns before any validation.
        // bodyFactory is invoked only once capture is approved, so otherwise the body object is
        // never created.
        val bodyExtractor = requestBodyExtractor ?: return null
        val bodyPolicyValidator = requestHeadersValidator ?: return null

        // Requests have no URL, so the policy receives null for it. A null policy result means no
        // decision, and the method ends here.
        val (shouldCaptureBody, maxAllowedSize) = bodyPolicyValidator.validate(
            headers = requestHeaders,
            bodySize = contentLength,
            url = null,
        ) ?: return null

        if (shouldCaptureBody) {
            return bodyExtractor.extract(bodyFactory(), onBodyReady)
        } else if (maxAllowedSize != null) {
            onBodyReady(maxAllowedSize, null)
        }
        return null
    }

    override fun consumeResponseBody(
        responseHeaders: Map<String, String>,
        contentLength: Long,
        bodyFactory: () -> Any,
        onBodyReady: ((body: String?, bodySize: Long?) -> Unit),
        url: String?,
    ): Any? {
        val bodyExtractor = responseBodyExtractor ?: return null
        val bodyPolicyValidator = responseHeadersValidator ?: return null

        val (shouldCaptureBody, maxAllowedSize) = bodyPolicyValidator.validate(
            headers = responseHeaders,
            bodySize = contentLength,
            url = url,
        ) ?: return null

        if (shouldCaptureBody) {
            return bodyExtractor.extract(bodyFactory(), onBodyReady)
        } else if (maxAllowedSize != null) {
            onBodyReady(maxAllowedSize, null)
        }
        return null
    }
}
