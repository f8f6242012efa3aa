/*
 * Collects report data from log stores in two phases: prepare asks each contributing store for a
 * future bound to the given state and span selector, and finish blocks until every stored future
 * completes. Both phases lock the instance, so they never interleave, and errors are logged and
 * reported rather than thrown. The builder takes stores from the service locator, optionally
 * leaving out the logs store.
 */
package ai.belmetor.library.datahub

import ai.belmetor.library.internal.filestore.SpanSelector
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator
import ai.belmetor.library.model.State
import ai.belmetor.library.util.extenstions.runOrLogAndReport
import java.util.concurrent.Future

internal class HubReportModifier private constructor(private val stores: List<LogStore>) {
    /**
     * Futures pile up across prepare calls and are never cleared, so finish waits on all of them.
     */
    private val dataFutures = mutableListOf<Future<out Any>>()

    fun prepare(
        state: State,
        spanSelector: SpanSelector<HubDirectory, HubSubdirectory>,
    ) {
        synchronized(this) {
            runCatching {
                // Only stores implementing ReportContributor contribute futures.
                val aggregators = stores.filterIsInstance<ReportContributor>()
                aggregators.forEach { aggregator ->
                    dataFutures.add(
                        aggregator.contribute(
                            report = state,
                            spanSelector = spanSelector
                        )
                    )
                }
            }.runOrLogAndReport("Error while preparing ReportModifier.")
        }
    }

    fun finish() {
        synchronized(this) {
            runCatching {
                // wait for all data futures to finish
                dataFutures.forEach {
                    // get blocks here; if one future throws, the remaining ones are not awaited.
                    it.get()
                }
            }.runOrLogAndReport("Error while finalizing ReportModifier.")
        }
    }

    internal class Builder {

        private var withIBGLogs = true

        fun withIBGLogs(with: Boolean): Builder {
            withIBGLogs = with
            return this
        }

        /**
         * this [buildWithDefaultStores] function will build [HubReportModifier] with the data
         * stores of [CoreServiceLocator], leaving out the IBG logs store unless [withIBGLogs] is set.
         * @return [HubReportModifier] instance
         * **/
        fun buildWithDefaultStores(): HubReportModifier {
            val allStores = CoreServiceLocator.dataStores
            // With withIBGLogs set to false, a BelmetorLogsDataStore is dropped and all other
            // stores stay.
            val filteredStores = allStores.filterNot { !withIBGLogs && it is BelmetorLogsDataStore }
            return HubReportModifier(filteredStores)
        }
    }
}
