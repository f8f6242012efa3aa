/*
 * Gates another BodyPolicy behind bit flag 2 of the interceptor state. When the bit is clear, or
 * the wrapped policy yields null, the result is false paired with null.
 */
package ai.belmetor.library.networkinterception.urlconnection.delegate.validate

import ai.belmetor.library.networkinterception.config.IBGNetworkInterceptionConfigurationProvider
import ai.belmetor.library.networkinterception.delegate.validate.BodyPolicy
import ai.belmetor.library.util.BitFlagUtils

internal class ConfigGatedValidator(
    private val delegate: BodyPolicy,
    private val configurations: IBGNetworkInterceptionConfigurationProvider
) : BodyPolicy {
    override fun validate(
        headers: Map<String, String>,
        bodySize: Long,
        body: String?
    ): Pair<Boolean, String?> = when {
        // The trailing elvis covers the whole when, so a null result from the delegate also
        // becomes false to null.
        isFeatureEnabled() -> {
            delegate.validate(headers, bodySize, body)
        }

        else -> false to null
    } ?: (false to null)

    private fun isFeatureEnabled(): Boolean = BitFlagUtils.hasFlag(configurations.v2UrlConnectionInterceptorBEState, 2)
}
