/*
 * Gates another BodyPolicy behind bit flag 4 of the interceptor state. It behaves like
 * ConfigGatedValidator, with a different bit: when the bit is clear, or the delegate returns null,
 * the result is false paired with null.
 */
package ai.belmetor.library.networkinterception.urlconnection.delegate.validate

import ai.belmetor.library.networkinterception.config.IBGNetworkInterceptionConfigurationProvider
import ai.belmetor.library.networkinterception.delegate.validate.BodyPolicy
import ai.belmetor.library.util.BitFlagUtils

internal class SecondConfigGatedValidator(
    private val delegate: BodyPolicy,
    private val configurations: IBGNetworkInterceptionConfigurationProvider
) : BodyPolicy {
    override fun validate(
        headers: Map<String, String>,
        bodySize: Long,
        body: String?
    ): Pair<Boolean, String?> {
        return if (isFeatureEnabled()) {
            // A null verdict from the delegate is mapped to a rejection with no message.
            delegate.validate(headers, bodySize, body) ?: (false to null)
        } else {
            false to null
        }
    }

    private fun isFeatureEnabled(): Boolean {
        return BitFlagUtils.hasFlag(configurations.v2UrlConnectionInterceptorBEState, 4)
    }
}
