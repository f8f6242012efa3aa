/*
 * Decides whether a response body may be captured, returning a capture flag paired with an
 * optional note to keep instead of the body. Header keys are lowercased. Then the URL exclusion
 * list, the size limit, the capture setting and the content types are checked in order, and the
 * first match wins. The class is open, so a subclass can replace the whole check or only the
 * content-encoding test, and it reaches the configuration through configurationProvider.
 */
package ai.belmetor.library.networkinterception.delegate.validate

import ai.belmetor.library.networkinterception.ExternalNetworkInterceptionConfig
import ai.belmetor.library.networkinterception.config.IBGNetworkInterceptionConfigurationProvider
import ai.belmetor.library.networkinterception.util.lcIsContentEncoded
import ai.belmetor.library.networkinterception.util.lcIsEventStream
import ai.belmetor.library.networkinterception.util.lcIsFileDownload
import ai.belmetor.library.networkinterception.util.lcIsMultiPart
import ai.belmetor.library.networkinterception.util.lcIsOctetStream
import ai.belmetor.library.networkinterception.util.lcIsProtobuf
import ai.belmetor.library.networkinterception.util.toLowerCaseKeys

internal open class ResponseBodyValidator(
    private val configurations: IBGNetworkInterceptionConfigurationProvider
) : BodyPolicy {
    private val maxAllowedBodySize: Long get() = configurations.v2MaxAllowedBodySizeBytes

    /**
     * Gives subclasses that override checkResponse or isContentEncoded access to the same
     * configuration.
     */
    protected val configurationProvider get() = configurations

    override fun validate(
        headers: Map<String, String>,
        bodySize: Long,
        url: String?
    ): Pair<Boolean, String?> {
        val sanitizedHeaders = headers.toLowerCaseKeys()
        return checkResponse(sanitizedHeaders, bodySize, url)
    }

    protected open fun checkResponse(
        lowerCaseKeyHeaders: Map<String, String>,
        bodySize: Long,
        url: String?
    ): Pair<Boolean, String?> =
        when {
            // URL exclusion is tested first, so an excluded URL gets its own note even when the
            // body is oversized or capture is off; a null url skips this test.
            url != null && ExternalNetworkInterceptionConfig.isUrlExcluded(url) -> {
                false to "Response body omitted: URL matched streaming exclusion pattern"
            }
            bodySize > maxAllowedBodySize -> {
                false to BodyFallback.fallbackFor(maxAllowedBodySize)
            }
            isBodyCaptureDisabled() -> {
                false to null
            }
            lowerCaseKeyHeaders.lcIsOctetStream() -> {
                false to "Binary Payload is not supported by Acme"
            }
            lowerCaseKeyHeaders.lcIsFileDownload() -> {
                false to "Binary Payload is not supported by Acme"
            }
            // Encoded responses are dropped with no note. Because this comes after the binary
            // checks, an octet-stream response that is also encoded still gets the binary note.
            isContentEncoded(lowerCaseKeyHeaders) -> {
                false to null
            }
            lowerCaseKeyHeaders.lcIsMultiPart() -> {
                false to "multipart body was omitted"
            }
            lowerCaseKeyHeaders.lcIsProtobuf() -> {
                false to "Response body of type protobuf"
            }
            lowerCaseKeyHeaders.lcIsEventStream() -> {
                false to "Event stream response body omitted"
            }
            else -> {
                true to null
            }
        }

    /**
     * Open so a subclass can change which responses count as content encoded without rewriting
     * checkResponse.
     */
    protected open fun isContentEncoded(map: Map<String, String>): Boolean = map.lcIsContentEncoded()

    /**
     * Determines whether body capture should be disabled.
     *
     * Body capture is disabled if:
     * - User has disabled network body logging in configuration
     *
     * @return true if body capture should be disabled
     */
    private fun isBodyCaptureDisabled(): Boolean = !configurations.shouldCaptureNetworkBodyLogs
}
