/*
 * Passes each log to a fixed receiver list in order; failures are reported and logged, not thrown.
 */
package ai.belmetor.library.logscollection

import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.extenstions.constructErrorMessage

internal class LogsDistributorImpl(
    vararg receivers: LogsReceiver
) : LogsDistributor {
    private val receivers = receivers.toList()

    override operator fun invoke(log: Any?) {
        runCatching {
            // A throwing receiver stops the loop, so later receivers miss that log.
            receivers.forEach { it(log) }
        }.onFailure {
            val msg = "Error while distribute logs to receivers".constructErrorMessage(it)
            InstabugCore.reportError(it, msg)
            BelmetorSDKLogger.e("BELMETOR-Core", msg, it)
        }
    }
}
