/*
 * Fans one features response out to every registered configuration handler in list order. Each
 * provider is resolved lazily inside the loop. A handler that throws has its error reported and
 * logged, then gets a reset attempt, so one broken handler does not stop the others from parsing.
 */
package ai.belmetor.library.featuresflags.configs

import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.internal.servicelocator.Provider
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.extenstions.constructErrorMessage
import org.json.JSONObject

internal class FeatureFlagsConfigsHandlerDispatcher(private val configurationHandlerProviders: List<Provider<*>>) :
    FeatureFlagConfigs {

    override fun parseConfigs(featuresResponse: JSONObject) {
        configurationHandlerProviders.forEach { provider: Provider<*> ->

            var handler: Any? = null
            try {
                // The provider is invoked inside the try, so a failure while building the handler
                // is caught and reported like a parse failure; handler then stays null and the
                // reset is skipped.
                handler = provider.invoke()
                (handler as FeatureFlagConfigs?)?.parseConfigs(featuresResponse)
            } catch (e: Throwable) {
                constructErrorMessage(errorMessage = null, e = e).let { errorMessage ->
                    InstabugCore.reportError(e, errorMessage)

                    BelmetorSDKLogger.e(
                        "BELMETOR-Core",
                        errorMessage,
                        e
                    )
                }
                // a handler that failed to parse falls back to its reset state
                try {
                    (handler as FeatureFlagConfigs?)?.reset()
                } catch (ignored: Throwable) {
                    // This only ends the current provider's iteration; the loop carries on with
                    // the next provider.
                    return@forEach
                }
            }
        }
    }
}
