/*
 * Replaces request and response bodies whose UTF-8 byte size exceeds v2MaxAllowedBodySizeBytes
 * with the string BodyFallback builds from that limit, leaving null and smaller bodies as they
 * are, and returns the same builder.
 */
package ai.belmetor.library.networkinterception.sanitization

import ai.belmetor.library.networkinterception.config.IBGNetworkInterceptionConfigurationProvider
import ai.belmetor.library.networkinterception.delegate.validate.BodyFallback
import ai.belmetor.library.networkinterception.model.NetworkLogModel
import ai.belmetor.library.sanitize.Sanitizer

class BodySizeLimitSanitizer(
    private val configurationProvider: IBGNetworkInterceptionConfigurationProvider
) :
    Sanitizer<NetworkLogModel.Builder> {

    override fun sanitize(item: NetworkLogModel.Builder): NetworkLogModel.Builder {
        item.requestBuilder?.let {
            it.setBody(it.body?.let { body -> limitBody(body) })
        }
        item.responseBuilder?.let {
            it.setBody(it.body?.let { body -> limitBody(body) })
        }

        return item
    }

    private fun limitBody(body: String): String {
        // The limit is read again on each call, so a configuration change applies to the next
        // body.
        val maxAllowedSize: Long = configurationProvider.v2MaxAllowedBodySizeBytes
        // The size is counted in encoded bytes rather than characters, so a multi-byte character
        // adds more than one; a body exactly at the limit is kept.
        val bodySize = body.encodeToByteArray().size
        if (bodySize > maxAllowedSize) {
            return BodyFallback(maxAllowedSize)
        }

        return body
    }
}
