/*
 * Decides whether a request body may be captured, returning a capture flag paired with an optional
 * note to keep in place of the body. Header keys are lowercased first. Then the size limit, the
 * capture setting and the content types are tested in a fixed order, and the first match wins.
 */
package ai.belmetor.library.networkinterception.delegate.validate

import ai.belmetor.library.networkinterception.config.IBGNetworkInterceptionConfigurationProvider
import ai.belmetor.library.networkinterception.util.lcIsMultiPart
import ai.belmetor.library.networkinterception.util.lcIsOctetStream
import ai.belmetor.library.networkinterception.util.lcIsProtobuf
import ai.belmetor.library.networkinterception.util.toLowerCaseKeys

internal class RequestBodyValidator(
    private val configurations: IBGNetworkInterceptionConfigurationProvider
) : BodyPolicy {
    /**
     * Read from the configuration on each access, so a changed limit applies to the next
     * validation without building a new validator.
     */
    private val maxAllowedBodySize: Long get() = configurations.v2MaxAllowedBodySizeBytes

    override fun validate(
        headers: Map<String, String>,
        bodySize: Long,
        url: String?
    ): Pair<Boolean, String?> {
        // The lc* content-type checks get lowercased keys, so Content-Type and content-type match
        // alike; url is ignored for requests.
        val sanitizedHeaders = headers.toLowerCaseKeys()
        return checkRequest(sanitizedHeaders, bodySize)
    }

    private fun checkRequest(
        map: Map<String, String>,
        bodySize: Long
    ): Pair<Boolean, String?> =
        when {
            // Size is tested before the capture setting, so an oversized body yields the fallback
            // note even when body logging is off. For example, with a limit of 1000 a size of 1001
            // returns false with the fallback, while a size of 1000 passes this step.
            bodySize > maxAllowedBodySize -> {
                false to BodyFallback.fallbackFor(maxAllowedBodySize)
            }
            isBodyCaptureDisabled() -> {
                false to null
            }
            map.lcIsProtobuf() -> {
                false to "Request body of type protobuf"
            }
            map.lcIsOctetStream() -> {
                false to "Binary Payload is not supported by Acme"
            }
            map.lcIsMultiPart() -> {
                false to "multipart body was omitted"
            }
            else -> {
                // Reached only when no rule above matched, so the body may be captured and needs
                // no note.
                true to null
            }
        }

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
