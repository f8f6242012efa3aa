/*
 * Keeps network logs in per-launch batch directories and copies them into reports. It also follows
 * the network-log feature flag. Every action runs on the store's own executor: events through
 * runAsync, and report contribution through submitOperation. The returned Future resolves to true
 * after the report is set, or false if anything threw. Enabling clears stored spans, while
 * disabling hands the batcher to runBatchOperation over existing directories.
 */
package ai.belmetor.library.datahub

import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import ai.belmetor.library.internal.filestore.Directory
import ai.belmetor.library.internal.filestore.DirectorySelector
import ai.belmetor.library.internal.filestore.ExistingDirectorySpanSelector
import ai.belmetor.library.internal.filestore.JSONArrayAggregator
import ai.belmetor.library.internal.filestore.SpanSelector
import ai.belmetor.library.model.State
import ai.belmetor.library.util.LimitConstraintApplier
import ai.belmetor.library.util.extenstions.getOrLogAndReport
import ai.belmetor.library.util.extenstions.logDWithThreadName
import ai.belmetor.library.util.extenstions.logVWithThreadName
import ai.belmetor.library.util.extenstions.runOrLogAndReport
import ai.belmetor.library.util.threading.OrderedExecutorService
import java.util.concurrent.Future
import org.json.JSONArray

/** Data store for network logs. */
internal class NetworkLogsDataStore(executor: OrderedExecutorService, batcher: LogBatcher) :
    BaseDataStore(executor, batcher),
    ReportContributor,
    EventReceiver {

    /**
     * Resolves to the network-logs folder of a launch directory; any Directory that is not a
     * HubSubdirectory makes the cast throw.
     */
    private val directorySelector: DirectorySelector =
        DirectorySelector { (it as HubSubdirectory).networkLogsDirectory() }
    private val storeName: String = "Network logs"

    override fun onCoreEvent(event: IBGSdkCoreEvent) {
        runAsync {
            "[Hub] $storeName data store received event $event".logDWithThreadName()

            // Events other than FeaturesFetched are logged and otherwise ignored.
            if (event is IBGSdkCoreEvent.FeaturesFetched) {
                handleFeatureState()
            }
        }
    }

    override fun getStoreName(): String {
        return storeName
    }

    override fun clear() {
    }

    override fun contribute(
        report: State,
        spanSelector: SpanSelector<HubDirectory, Directory?>,
    ): Future<out Any> =
        submitOperation {
            runCatching {
                "[Hub] $storeName is being asked to contribute to report".logDWithThreadName()
                // A null aggregate falls through to the elvis branch. When no exception occurs,
                // the report therefore always receives a JSON array string, at minimum "[]".
                aggregate(JSONArrayAggregator(), spanSelector)
                    ?.takeIf {
                        "[Hub] Found ${it.length()} logs in $storeName for report contribution"
                            .logVWithThreadName()
                        it.toString() != null
                    }
                    ?.let { report.setNetworkLogs(it.toString()) }
                    ?: run {
                        "[Hub] Contribution from $storeName to report produced null, falling back to default."
                            .logDWithThreadName()
                        report.setNetworkLogs(JSONArray().toString())
                    }
                // This is the Future's result; any exception turns it into false through
                // getOrLogAndReport.
                true
            }.getOrLogAndReport(false, "[Hub] $storeName store wasn't able to contribute to report.")
        }

    private fun handleFeatureState() {
        runCatching {
            if (this.isEnabled()) {
                ("[Hub] $storeName" + "feature is enabled, initializing").logVWithThreadName()
                // Goes through the override below, which re-checks the flag before deleting.
                deleteSpans()
            } else {
                "[Hub] $storeName feature is disabled, deleting ...".logVWithThreadName()
                // While disabled, the batcher and an ExistingDirectorySpanSelector go to
                // runBatchOperation instead.
                this.runBatchOperation(getBatcher(), ExistingDirectorySpanSelector())
            }
        }.runOrLogAndReport("[Hub] Error while handing $storeName feature state changes.")
    }

    /**
     * Queried on every call rather than cached, so a flag flip is seen at once.
     */
    private fun isEnabled() = InstabugCore.isFeatureEnabled("NETWORK_LOGS")

    override fun deleteSpans() {
        // With the flag off, this override does nothing, whoever calls it.
        if (isEnabled()) {
            super.deleteSpans()
        }
    }

    override fun getExecutorName(): String = "dh-network-logs-store-exec"

    override fun getDirectory(): DirectorySelector = directorySelector

    companion object {
        /**
         * A max size of 100 gives round(constrained size × 0.25) logs per batch. That is 25 if the
         * constraint leaves 100 unchanged, a tenth of the other log store's 250.
         */
        fun createBatcher(limitsApplier: LimitConstraintApplier): LogBatcher {
            return LogBatcherImpl(
                100,
                limitsApplier,
            )
        }
    }
}
