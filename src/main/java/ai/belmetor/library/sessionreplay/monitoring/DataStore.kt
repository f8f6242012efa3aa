package ai.belmetor.library.sessionreplay.monitoring

import ai.belmetor.library.internal.filestore.DataAggregator
import ai.belmetor.library.internal.filestore.MultiSpanSelector
import java.util.concurrent.Future

/**
 * On-disk store of the monitoring analytics, one span directory per session.
 */
internal interface DataStore {
    fun initializeStore(operationsDirectory: MonitoringDirectory): Future<*>

    fun startSpan(spanId: String)

    fun endRunningSpan()

    /** Stores [log], at most one write per throttling window. */
    fun storeLog(log: SRAnalytics)

    /** Writes [data] without throttling. */
    fun writeLog(data: SRAnalytics)

    fun readMultiSpans(
        aggregator: DataAggregator<SRAnalytics?>,
        spansSelector: MultiSpanSelector
    ): Future<List<SRAnalytics?>>

    fun deleteMultiSpans(spansSelector: MultiSpanSelector)

    fun cleanse(): Future<*>

    fun shutdown(): Future<*>
}
