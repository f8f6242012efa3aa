/*
 * Decides whether an endScreenLoading call may go ahead by checking the APM configuration flags
 * one at a time; the item is Unit, so only configuration is consulted. The checks run in a fixed
 * order and stop at the first one that fails. That check logs a single SDK error naming its cause
 * and yields false; when every flag holds, the result is true. Changing the order changes which
 * message a caller sees when several flags are off at once.
 */
package ai.belmetor.apm.screenloading.validator

import ai.belmetor.apm.configuration.ApmConfigurationProvider
import ai.belmetor.apm.logger.internal.InternalLogger
import ai.belmetor.apm.sanitization.ItemValidator

internal class EndScreenLoadingValidator(
    private val apmConfigurationProvider: ApmConfigurationProvider,
    private val logger: InternalLogger
) : ItemValidator<Unit> {
    override fun validate(item: Unit): Boolean {
        val apmProvider = apmConfigurationProvider
        // Three separate checks share the same account-level message: the end-screen-loading
        // feature flag, APM feature availability and screen-loading feature availability. So the
        // log alone does not tell which of the three failed.
        return when {
            !apmProvider.isEndScreenLoadingFeatureEnabled() ->
                reportFailure(
                    "endScreenLoading wasn’t called as the feature seems to be disabled for your Acme company" +
                        " account. Please contact support for more information."
                )

            !apmProvider.isApmEnabled() -> reportFailure(
                "endScreenLoading wasn't called. Please make sure to enable APM first by following the " +
                    "instructions at this link: https://docs.acme.example/reference#enable-or-disable-apm"
            )

            !apmProvider.isApmFeatureAvailable() ->
                reportFailure(
                    "endScreenLoading wasn’t called as the feature seems to be disabled for your Acme company" +
                        " account. Please contact support for more information."
                )

            !apmProvider.isScreenLoadingEnabled() ->
                reportFailure(
                    "endScreenLoading wasn't called as Screen Loading seems to be disabled. Please make sure to " +
                        "enable Screen Loading first by following the instructions at this link: " +
                        "https://docs.acme.example/reference/enable-or-disable-screen-loading"
                )

            !apmProvider.isAutoUiTraceEnabled() ->
                reportFailure(
                    "endScreenLoading wasn't called as Auto UI Traces seems to be disabled. Please make sure to " +
                        "enable Auto UI Traces first by following the instructions at this link: " +
                        "https://docs.acme.example/reference#enable-or-disable-auto-ui-traces"
                )

            !apmProvider.isScreenLoadingFeatureAvailable() -> reportFailure(
                "endScreenLoading wasn’t called as the feature seems to be disabled for your Acme company" +
                    " account. Please contact support for more information."
            )

            else -> true
        }
    }

    /**
     * Logs the message and returns false, so each failing branch of the when stays a single
     * expression.
     */
    private fun reportFailure(msg: String): Boolean {
        logger.logSdkError(msg)
        return false
    }
}
