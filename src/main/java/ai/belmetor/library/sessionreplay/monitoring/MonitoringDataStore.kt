/*
 * Persists session replay monitoring analytics in per-span directories, and reads or deletes them
 * there. Each public method queues a private task under the single executor key
 * STORE_TASK_EXECUTOR, and those returning Future let callers wait for completion.
 * currentDirectory is the shared state. startSpan, endRunningSpan and shutdown rebuild it from
 * opsDirectoryFactory after setting the span id, and initializeStore sets it directly. Every file
 * operation runs against it. Writes pass through dataWriter, either directly via writeLog or
 * throttled via storeLog, and then reach disk in a separately queued flush that overwrites the
 * matching session's analytics file.
 */
package ai.belmetor.library.sessionreplay.monitoring

import ai.belmetor.library.internal.filestore.AllDirectoriesSpanSelector
import ai.belmetor.library.internal.filestore.AllSpansSelector
import ai.belmetor.library.internal.filestore.CreateNewFile
import ai.belmetor.library.internal.filestore.DataAggregator
import ai.belmetor.library.internal.filestore.DeleteDirectoryOperation
import ai.belmetor.library.internal.filestore.FileOverwriteOperation
import ai.belmetor.library.internal.filestore.MatchingIDSpanSelector
import ai.belmetor.library.internal.filestore.MultiSpanSelector
import ai.belmetor.library.internal.filestore.OperationScopeBuilder
import ai.belmetor.library.internal.filestore.ReadJSONFromFile
import ai.belmetor.library.internal.filestore.SpanDirectory
import ai.belmetor.library.internal.filestore.SpanDirectorySelector
import ai.belmetor.library.internal.filestore.SpanSelector
import ai.belmetor.library.sessionreplay.monitoring.MonitoringDirectory.MonitoringDirectoryProvider
import ai.belmetor.library.util.Job
import ai.belmetor.library.util.JobRunner
import ai.belmetor.library.util.extenstions.logDWithThreadName
import ai.belmetor.library.util.threading.OrderedExecutorService
import java.util.concurrent.Future

internal class MonitoringDataStore(
    private val executor: OrderedExecutorService,
    private val throttler: JobRunner,
    private val opsDirectoryFactory: MonitoringDirectoryProvider
) : DataStore {

    /**
     * Null until initializeStore or a span change runs. Operations built with
     * OperationScopeBuilder execute against whatever it holds at the time.
     */
    private var currentDirectory: MonitoringDirectory? = null

    /**
     * Does not write itself; it only queues flushToStore. Invoking it from inside a store task
     * therefore puts the flush after tasks already queued. The cast expects every payload given to
     * the throttler to be SRAnalytics.
     */
    private val dataWriter: Job<Any> = Job { suggestedSRAnalytics: Any ->
        scheduleFlush(suggestedSRAnalytics as SRAnalytics)
    }

    /**
     * SessionReplayMonitor blocks on this Future, so its own teardown continues only after this
     * task has deleted the store's directories.
     */
    override fun shutdown(): Future<*> = executor.submit(STORE_TASK_EXECUTOR) { shutdownStore() }

    /**
     * Throttled path: the log is handed to throttler with dataWriter rather than flushed at once,
     * unlike writeLog below.
     */
    override fun storeLog(log: SRAnalytics) = executor.execute(STORE_TASK_EXECUTOR) {
        throttleLog(log)
    }

    private fun scheduleFlush(suggestedSRAnalytics: SRAnalytics) =
        executor.execute(STORE_TASK_EXECUTOR) { flushToStore(suggestedSRAnalytics) }

    /**
     * Unthrottled path: dataWriter runs inside this task and queues the flush immediately.
     */
    override fun writeLog(data: SRAnalytics) = executor.execute(STORE_TASK_EXECUTOR) {
        invokeDataWriter(data)
    }

    override fun endRunningSpan() = executor.execute(STORE_TASK_EXECUTOR) {
        endRunningSpanTask()
    }

    override fun initializeStore(operationsDirectory: MonitoringDirectory): Future<*> =
        executor.submit(STORE_TASK_EXECUTOR) { initializeStoreTask(operationsDirectory) }

    override fun startSpan(spanId: String) = executor.execute(STORE_TASK_EXECUTOR) {
        startSpanTask(spanId)
    }

    override fun readMultiSpans(
        aggregator: DataAggregator<SRAnalytics?>,
        spansSelector: MultiSpanSelector
    ): Future<List<SRAnalytics?>> = executor.submit(STORE_TASK_EXECUTOR) { readMultiSpansTask(aggregator, spansSelector) }

    override fun deleteMultiSpans(spansSelector: MultiSpanSelector) =
        executor.execute(STORE_TASK_EXECUTOR) { deleteMultiSpansTask(spansSelector) }

    override fun cleanse(): Future<*> = executor.submit(STORE_TASK_EXECUTOR) { cleanseTask() }

    private fun shutdownStore(): Boolean {
        logDWithThreadName("[Monitoring] Shutting down data store", LOG_TAG)
        // Deletes all directories selected by AllDirectoriesSpanSelector under the current
        // directory, then clears the span so later operations do not target a removed span.
        OperationScopeBuilder(DeleteDirectoryOperation())
            .onMultiSpans(AllDirectoriesSpanSelector())
            .execute(currentDirectory)
        // The span id is set on the shared provider before invoke, so the directory it returns
        // already reflects the new span; reversing the order would return a directory for the old
        // span.
        currentDirectory = opsDirectoryFactory.apply { setCurrentSpanId(null) }
            .invoke()
        return true
    }

    private fun flushToStore(data: SRAnalytics) {
        logDWithThreadName(
            "[Monitoring] Flushing monitoring data to data store",
            LOG_TAG
        )

        // Targets the span whose id equals data.sessionId and overwrites its analytics file, so
        // the latest flushed snapshot replaces earlier ones rather than appending.
        OperationScopeBuilder(FileOverwriteOperation(AnalyticsFileSelector(), data))
            .onSpan(MatchingIDSpanSelector(data.sessionId))
            .execute(currentDirectory)
    }

    private fun endRunningSpanTask() {
        logDWithThreadName(
            "[Monitoring] Data store's running span is being ended.",
            LOG_TAG
        )
        currentDirectory = opsDirectoryFactory.apply { setCurrentSpanId(null) }
            .invoke()
    }

    private fun initializeStoreTask(operationsDirectory: MonitoringDirectory): Boolean {
        logDWithThreadName(
            "[Monitoring] Initializing data store",
            LOG_TAG
        )
        currentDirectory = operationsDirectory
        return true
    }

    private fun startSpanTask(spanId: String) {
        logDWithThreadName(
            "[Monitoring] Data store is starting a new span $spanId.",
            LOG_TAG
        )
        currentDirectory = opsDirectoryFactory.apply { setCurrentSpanId(spanId) }
            .invoke()
        // Creates the analytics file in the freshly selected span directory so later overwrites
        // and reads have a file to act on.
        OperationScopeBuilder(CreateNewFile(AnalyticsFileSelector()))
            .onSpan(SpanDirectorySelector() as SpanSelector<SpanDirectory, SessionDirectory?>)
            .execute(currentDirectory)
    }

    private fun throttleLog(log: SRAnalytics) {
        // The 3000 ms interval and the job are passed to JobRunner; how calls within the interval
        // are merged or dropped is decided there.
        throttler.throttle(
            job = dataWriter,
            data = log,
            throttleIntervalInMs = 3000
        )
    }

    private fun invokeDataWriter(data: SRAnalytics) {
        dataWriter.invoke(data)
    }

    private fun readMultiSpansTask(
        aggregator: DataAggregator<SRAnalytics?>,
        spansSelector: MultiSpanSelector
    ): List<SRAnalytics?> {
        logDWithThreadName(
            "[Monitoring] Retrieving multi spans data from data store",
            LOG_TAG
        )
        // A null result from execute becomes an empty list, and each element is cast to the
        // nullable analytics type the aggregator produced.
        return OperationScopeBuilder(ReadJSONFromFile(AnalyticsFileSelector(), aggregator))
            .onMultiSpans(spansSelector)
            .execute(currentDirectory)
            .orEmpty()
            .map { it as SRAnalytics? }
    }

    private fun deleteMultiSpansTask(spansSelector: MultiSpanSelector) {
        logDWithThreadName(
            "[Monitoring] Deleting multi spans data from data store",
            LOG_TAG
        )
        OperationScopeBuilder(DeleteDirectoryOperation())
            .onMultiSpans(spansSelector)
            .execute(currentDirectory)
    }

    private fun cleanseTask(): Boolean {
        logDWithThreadName("[Monitoring] Cleansing data store", LOG_TAG)
        // Unlike shutdownStore, this uses AllSpansSelector and leaves currentDirectory and its
        // span untouched.
        OperationScopeBuilder(DeleteDirectoryOperation())
            .onMultiSpans(AllSpansSelector())
            .execute(currentDirectory)
        return true
    }

    companion object {
        private const val STORE_TASK_EXECUTOR = "sr-monitoring-store-exec"
        private const val LOG_TAG = "BELMETOR-SR"
    }
}
