/*
 * Gates the inherited ResponseBodyValidator check behind flag 4 of v2OkHttpInterceptorBEState and
 * supplies a narrower isContentEncoded rule; when the flag is clear, validate reports false with
 * no message.
 */
package ai.belmetor.library.networkinterception.okhttp.delegate.validate

import ai.belmetor.library.networkinterception.config.IBGNetworkInterceptionConfigurationProvider
import ai.belmetor.library.networkinterception.delegate.validate.ResponseBodyValidator
import ai.belmetor.library.networkinterception.util.lcIsContentEncoded
import ai.belmetor.library.networkinterception.util.lcIsGZipped
import ai.belmetor.library.util.BitFlagUtils

internal class ContentEncodingValidator(
    configurations: IBGNetworkInterceptionConfigurationProvider
) : ResponseBodyValidator(configurations) {

    override fun validate(
        headers: Map<String, String>,
        bodySize: Long,
        url: String?
    ): Pair<Boolean, String?> {
        if (isContentEncodingEnabled()) {
            // A non-null result from the base check is returned unchanged; a null result falls
            // through to the default pair below.
            val invalidResult = super.validate(headers, bodySize, url)

            if (invalidResult != null) {
                return invalidResult
            }
        }

        // Reached when the flag is clear or the base check returned null.
        return false to null
    }

    override fun isContentEncoded(map: Map<String, String>): Boolean {
        // Encoded headers that also pass lcIsGZipped give false, so only non-gzip encodings count
        // here.
        return map.lcIsContentEncoded() && !map.lcIsGZipped()
    }

    private fun isContentEncodingEnabled(): Boolean =
        BitFlagUtils.hasFlag(
            configurationProvider.v2OkHttpInterceptorBEState,
            4
        )
}
