/*
 * Clears the request and response bodies of a network log builder when the configuration says
 * network bodies should not be captured, changing the builder in place. Any error is logged, and
 * the builder is then returned as it was.
 */
package ai.belmetor.library.networkinterception.sanitization

import ai.belmetor.library.networkinterception.config.IBGNetworkInterceptionConfigurationProvider
import ai.belmetor.library.networkinterception.model.NetworkLogModel
import ai.belmetor.library.sanitize.Sanitizer
import ai.belmetor.library.util.BelmetorSDKLogger

internal class NetworkBodySanitizer(
    private val configurationProvider: IBGNetworkInterceptionConfigurationProvider,
) : Sanitizer<NetworkLogModel.Builder> {

    override fun sanitize(item: NetworkLogModel.Builder): NetworkLogModel.Builder {
        return runCatching {
            // bodies are dropped only when capturing network bodies is switched off
            if (!configurationProvider.shouldCaptureNetworkBodyLogs) {
                // Either body being present is enough, and clearBodies then nulls both, so a log
                // with only a response body still goes through it.
                if (item.requestBuilder?.body != null) {
                    return@runCatching clearBodies(item)
                } else if (item.responseBuilder?.body != null) {
                    return@runCatching clearBodies(item)
                }
            }

            return@runCatching item
        }.onFailure { err ->
            val message = err.message.orEmpty()
            BelmetorSDKLogger.e("BELMETOR-Core", message, err)
        }.getOrDefault(item)
    }

    /**
     * A missing request or response builder is skipped.
     */
    private fun clearBodies(builder: NetworkLogModel.Builder): NetworkLogModel.Builder {
        builder.requestBuilder?.setBody(null)
        builder.responseBuilder?.setBody(null)
        return builder
    }
}
