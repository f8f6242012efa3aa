/*
 * Decides whether a screen loading API call may proceed by checking five configuration flags in a
 * fixed order. The first flag that is off stops the check: its message, with the API name filled
 * in, is logged as an error and false is returned. True comes back only when all five flags are
 * on.
 */
package ai.belmetor.apm.screenloading

import ai.belmetor.apm.configuration.ApiFeatureChecker
import ai.belmetor.apm.configuration.ApmConfigurationProvider
import ai.belmetor.apm.logger.internal.InternalLogger

class ScreenLoadingApiValidator(
    private val configurationProvider: ApmConfigurationProvider,
    private val logger: InternalLogger,
) : ApiFeatureChecker {

    override fun isApiEnabled(apiName: String): Boolean {
        // The company-level APM switch is checked first, so a company-wide block is reported ahead
        // of any per-app setting.
        if (!configurationProvider.isApmCompanyEnabled) {
            return logAndReject(
                "$apiName wasn’t called as the feature seems to be disabled for your company " +
                    "on Acme. Please contact Acme’s support team from your dashboard for " +
                    "more information.",
            )
        }

        if (!configurationProvider.isApmEnabled) {
            return logAndReject(
                "$apiName wasn't called. Please make sure to enable APM first by following " +
                    "the instructions at this link: https://docs.acme.example/reference#enable-or-disable-apm",
            )
        }

        if (!configurationProvider.isAutoUiTraceEnabled) {
            return logAndReject(
                "$apiName wasn't called. Please make sure to enable Auto UI Traces first by following " +
                    "the instructions at this link: " +
                    "https://docs.acme.example/reference/enable-or-disable-auto-ui-trace",
            )
        }

        // This shares its message text with the company APM check, so the log alone does not show
        // which of the two company flags was off.
        if (!configurationProvider.isUiTracesCompanyEnabled) {
            return logAndReject(
                "$apiName wasn’t called as the feature seems to be disabled for your company " +
                    "on Acme. Please contact Acme’s support team from your dashboard for " +
                    "more information.",
            )
        }

        if (!configurationProvider.isScreenLoadingEnabled) {
            return logAndReject(
                "$apiName wasn't called. Please make sure to enable Screen Loading first by following " +
                    "the instructions at this link: " +
                    "https://docs.acme.example/reference/enable-or-disable-screen-loading",
            )
        }

        return true
    }

    /**
     * Turns every rejection into a logged error plus false, so each check can return in one
     * expression.
     */
    private fun logAndReject(message: String): Boolean {
        logger.error(message)
        return false
    }
}
