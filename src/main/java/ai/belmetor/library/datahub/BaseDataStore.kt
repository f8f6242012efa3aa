/*
 * Runs the shared asynchronous work for hub data stores. Each public entry point wraps its work in
 * runCatching, logs and reports any failure, and queues it on the ordered executor under the
 * subclass's executor name. File work is built with OperationScopeBuilder from an operation, the
 * subclass's directory selector and a span selector, then applied to operationsDirectory.
 * Initialization sets that directory and shutdown clears it, so it must be initialized before logs
 * are stored, fetched or cleared.
 */
package ai.belmetor.library.datahub

import ai.belmetor.library.internal.filestore.AllSpansSelector
import ai.belmetor.library.internal.filestore.DataAggregator
import ai.belmetor.library.internal.filestore.DeleteDirectoryOperation
import ai.belmetor.library.internal.filestore.Directory
import ai.belmetor.library.internal.filestore.DirectorySelector
import ai.belmetor.library.internal.filestore.ExistingDirectorySpanSelector
import ai.belmetor.library.internal.filestore.FileOperation
import ai.belmetor.library.internal.filestore.MakeDirectoryOperation
import ai.belmetor.library.internal.filestore.OperationScopeBuilder
import ai.belmetor.library.internal.filestore.SpanDirectory
import ai.belmetor.library.internal.filestore.SpanSelector
import ai.belmetor.library.internal.filestore.TakeIfExistsDirectorySelector
import ai.belmetor.library.util.extenstions.getOrLogAndReport
import ai.belmetor.library.util.extenstions.logDWithThreadName
import ai.belmetor.library.util.extenstions.logVWithThreadName
import ai.belmetor.library.util.extenstions.runOrLogAndReport
import ai.belmetor.library.util.threading.OrderedExecutorService
import java.util.concurrent.Future

internal abstract class BaseDataStore(
    private val executor: OrderedExecutorService,
    private val batcher: LogBatcher
) : DataStore<Log2> {
    /**
     * Directory for storing and retrieving operations data.
     */
    private var operationsDirectory: HubDirectory? = null

    /**
     * The cast throws ClassCastException on the calling thread, before anything is submitted, if
     * the directory is not a HubDirectory.
     */
    override fun initialize(directory: SpanDirectory): Future<*> =
        initAsync(directory as HubDirectory)

    /**
     * The Future completes with true once the directory is stored and deleteSpans has run, or with
     * false if either step threw; the failure is logged and reported, not rethrown.
     */
    open fun initAsync(operationsDirectory: HubDirectory): Future<*> {
        return submitOperation {
            runCatching {
                ("[Hub] " + getStoreName() + " data store is being initialized with ops dir $operationsDirectory").logDWithThreadName()
                activateDirectory(operationsDirectory = operationsDirectory)
                true
            }.getOrLogAndReport(
                fallback = false,
                message = "[Hub] Error while initializing " + getStoreName() + " data store."
            )
        }
    }

    /**
     * Defines what operation should be handled when under the hood [activateDirectory] invoked.
     */
    protected open fun deleteSpans() {
        // Runs a MakeDirectoryOperation in the store's directory on the span picked by
        // ExistingDirectorySpanSelector, with the operationsDirectory just assigned by
        // activateDirectory as context.
        OperationScopeBuilder(
            op = MakeDirectoryOperation()
        ).inDirectory(
            directory = getDirectory()
        ).onSpan(
            spanSelector = ExistingDirectorySpanSelector()
        )(operationsDirectory)
    }

    override fun cleanse(): Future<*> {
        return submitOperation {
            runCatching {
                ("[Hub] Cleansing " + getStoreName() + " data store").logDWithThreadName()
                cleanseMultiSpans()
                true
            }.getOrLogAndReport(
                fallback = false,
                message = "[Hub] Error while cleansing " + getStoreName() + " data store."
            )
        }
    }

    /**
     * Activates given operations directory
     *
     * @param operationsDirectory Directory for storing and retrieving operations data.
     */
    protected fun activateDirectory(operationsDirectory: HubDirectory) {
        // The field must be assigned before deleteSpans runs, because deleteSpans reads it as its
        // context.
        this.operationsDirectory = operationsDirectory
        deleteSpans()
    }

    /**
     * No Future is returned, so callers cannot tell when or whether the log was written; failures
     * are only logged and reported.
     */
    override fun storeLog(log: Log2) {
        runAsync {
            runCatching {
                ("[Hub] Inserting log in " + getStoreName() + " data store").logDWithThreadName()
                // The writer gets the same batcher instance that clear and shutdown later act on.
                executeOperation(
                    operation = BatchedDirectoryWriter(
                        log = log,
                        batcher = getBatcher()
                    ),
                    spanSelector = ExistingDirectorySpanSelector()
                )
            }.runOrLogAndReport(
                message = "[Hub] Error while store log in " + getStoreName() + " data store."
            )
        }
    }

    override fun fetchData(
        aggregator: DataAggregator<*>,
        spanSelector: SpanSelector<HubDirectory, Directory?>
    ): Future<*> {
        // The Future's value is the aggregator's result, or null when aggregation yielded null or
        // threw.
        return submitOperation {
            runCatching {
                ("[Hub] Retrieving data from " + getStoreName() + " data store").logDWithThreadName()
                aggregate(
                    aggregator = aggregator,
                    spanSelector = spanSelector
                )
            }.getOrLogAndReport(
                null,
                message = "[Hub] Error while retrieving data from " + getStoreName() + " data store."
            )
        }
    }

    /**
     * Like storeLog, this is queued without a Future; the store's batcher is passed in as the
     * cleaner.
     */
    override fun clear() {
        runAsync {
            runCatching {
                ("[Hub] Clearing " + getStoreName() + " data store").logDWithThreadName()
                executeOperation(
                    operation = ClearBatchDirectoryOperation(
                        batchCleaner = getBatcher()
                    ),
                    spanSelector = ExistingDirectorySpanSelector()
                )
            }.runOrLogAndReport(
                message = "Error while clearing batched data store."
            )
        }
    }

    protected fun cleanseMultiSpans() {
        // Applies DeleteDirectoryOperation to every span picked by AllSpansSelector in the store's
        // directory under operationsDirectory.
        OperationScopeBuilder(
            op = DeleteDirectoryOperation()
        ).inDirectory(
            directory = getDirectory()
        ).onMultiSpans(
            spanSelector = AllSpansSelector()
        )(operationsDirectory)
    }

    /**
     * The store's directory is wrapped in TakeIfExistsDirectorySelector and the scope is applied
     * to operationsDirectory. The cast to T? is erased and unchecked, so a mismatched result type
     * only fails where the value is used.
     */
    protected fun <T> executeOperation(
        operation: FileOperation<Directory, T>,
        spanSelector: SpanSelector<HubDirectory, Directory?>
    ): T? {
        @Suppress("UNCHECKED_CAST")
        return (OperationScopeBuilder(
            op = operation
        ).inDirectory(
            directory = TakeIfExistsDirectorySelector(
                directory = getDirectory()
            )
        ).onSpan(
            spanSelector = spanSelector
        )(operationsDirectory) as T?).apply {
            // A null result is logged at verbose level and returned as is, not treated as an
            // error.
            if (this == null) {
                "Operations directory is null (shutdown) or operation exec yielded null".logVWithThreadName()
            }
        }
    }

    /**
     * Both this and runAsync queue work under getExecutorName(); only this one returns a Future
     * holding the lambda's result.
     */
    protected fun submitOperation(operation: () -> Any?): Future<*> {
        return executor.submit(getExecutorName()) { operation() }
    }

    protected fun runAsync(operation: () -> Any?) {
        executor.execute(getExecutorName()) {
            operation()
        }
    }

    /**
     * Wraps the aggregator in a BatchedLogsReader and runs it through executeOperation on the
     * selected span.
     */
    protected fun <T> aggregate(
        aggregator: DataAggregator<T>,
        spanSelector: SpanSelector<HubDirectory, Directory?>
    ): T? {
        @Suppress("UNCHECKED_CAST")
        return executeOperation(
            BatchedLogsReader(aggregator),
            spanSelector = spanSelector
        ) as T?
    }

    /**
     * Provides log batcher.
     */
    protected fun getBatcher(): LogBatcher {
        return batcher
    }

    /**
     * Deletes the selected span's directory and, if it existed, resets the given batcher.
     */
    protected fun runBatchOperation(batcher: LogBatcher?, spanSelector: SpanSelector<HubDirectory, Directory?>): Unit? {
        return executeOperation(
            DirectoryDeleteOperation(
                batcher = batcher
            ),
            spanSelector = spanSelector
        )
    }

    /**
     * Provides operation executor name.
     *
     * @return String representation of executor name
     */
    protected abstract fun getExecutorName(): String

    /**
     * Provides store directory.
     *
     * @return [DirectorySelector] Directory for this store
     */
    protected abstract fun getDirectory(): DirectorySelector

    /**
     * Provides data store name.
     *
     * @return String representation of data store name.
     */
    protected abstract fun getStoreName(): String

    /**
     * The batched directory is deleted and the batcher reset first, then every span is deleted,
     * then operationsDirectory is cleared so later operations get null. onFailure clears the
     * directory as well, so a failed shutdown also leaves the store detached.
     */
    override fun shutdown(): Future<*> {
        return submitOperation {
            runCatching {
                ("[Hub] Shutting down " + getStoreName() + " data store").logDWithThreadName()
                runBatchOperation(
                    batcher = getBatcher(),
                    spanSelector = ExistingDirectorySpanSelector()
                )
                cleanseMultiSpans()
                operationsDirectory = null
                true
            }.onFailure {
                operationsDirectory = null
            }.getOrLogAndReport(
                fallback = false,
                message = "[Hub] Error while shutting down " + getStoreName() + " data store."
            )
        }
    }
}
