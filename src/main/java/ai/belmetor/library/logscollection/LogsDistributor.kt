/*
 * Callable sink for one log; create puts a ReplayStoreProvider store ahead of the given receivers.
 */
package ai.belmetor.library.logscollection

import ai.belmetor.library.sessionreplay.ReplayStoreProvider

internal fun interface LogsDistributor {

    operator fun invoke(log: Any?)

    companion object {

        @JvmStatic
        fun create(vararg receivers: LogsReceiver): LogsDistributorImpl =
            LogsDistributorImpl(ReplayStoreProvider.create(), *receivers)
    }
}
