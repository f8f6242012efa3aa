package ai.belmetor.library.networkinterception.okhttp.delegate.validate

import ai.belmetor.library.networkinterception.config.IBGNetworkInterceptionConfigurationProvider
import ai.belmetor.library.networkinterception.delegate.validate.BodyPolicy
import ai.belmetor.library.util.BitFlagUtils

/**
 * A [BodyPolicy] decorator that runs the inner [delegate] only while flag 2
 * of the OkHttp interceptor backend state is set.
 *
 * When the flag is not set, or when the delegate yields no result, this
 * returns `false to null`. Otherwise the delegate's result is returned.
 */
class StateGatedDelegateValidator(
    private val delegate: BodyPolicy,
    private val configurations: IBGNetworkInterceptionConfigurationProvider
) : BodyPolicy {

    /**
     * Both a closed gate and a null from the delegate are turned into `false to null`, so callers
     * always get a pair.
     */
    override fun validate(
        headers: Map<String, String>,
        bodySize: Long,
        url: String?
    ): Pair<Boolean, String?> {
        val maybeInvalid = if (isOkHttpInterceptorEnabled()) {
            delegate.validate(headers, bodySize, url)
        } else {
            null
        }
        return maybeInvalid ?: (false to null)
    }

    /**
     * Checks flag 2 of the backend state; ContentEncodingValidator reads flag 4 of the same value,
     * so the two switch separately.
     */
    private fun isOkHttpInterceptorEnabled(): Boolean =
        BitFlagUtils.hasFlag(
            configurations.v2OkHttpInterceptorBEState,
            2
        )
}
