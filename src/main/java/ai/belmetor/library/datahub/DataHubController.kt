/*
 * Coordinates the hub's data stores on the controller's own named executor. Initialization builds
 * the directory for the current launch id, trims old span directories and initializes every store.
 * Shutdown and cleanse pass the command to each store, wait on their Futures, then delete hub
 * directories. Events go only to stores that implement EventReceiver. hubDirectory is the shared
 * state: initialization sets it, shutdown clears it, and cleanse uses whatever value it holds at
 * that moment.
 */
package ai.belmetor.library.datahub

import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import ai.belmetor.library.internal.filestore.AllSpansSelector
import ai.belmetor.library.internal.filestore.AncestorDirectoryCreator
import ai.belmetor.library.internal.filestore.DeleteDirectoryOperation
import ai.belmetor.library.internal.filestore.OldestSpanSelector
import ai.belmetor.library.internal.filestore.OperationScopeBuilder
import ai.belmetor.library.internal.filestore.SpanDirectorySelector
import ai.belmetor.library.internal.filestore.SpanProvider
import ai.belmetor.library.util.extenstions.deleteRecursivelyDefensive
import ai.belmetor.library.util.extenstions.getOrLogAndReport
import ai.belmetor.library.util.extenstions.logDWithThreadName
import ai.belmetor.library.util.extenstions.logVWithThreadName
import ai.belmetor.library.util.extenstions.runOrLogAndReport
import ai.belmetor.library.util.threading.OrderedExecutorService
import java.util.concurrent.Future

internal class DataHubController(
    private val executor: OrderedExecutorService,
    private val directoryFactory: SpanProvider<HubDirectory>,
    private val storesList: List<DataStore<*>>
) : HubController {

    /**
     * Null until an initialization produces a non-null directory, and null again after a
     * successful shutdown.
     */
    private var hubDirectory: HubDirectory? = null
        private set

    // Initialization

    override fun initialize(launchId: String) {
        executor.execute(EXECUTOR_NAME) { initHub(launchId) }
    }

    /**
     * The span id must be set before directoryFactory is invoked, because the factory reads it
     * when it builds the HubDirectory. If anything throws, the assignment is skipped and
     * hubDirectory keeps its previous value.
     */
    private fun initHub(launchId: String) = runCatching {
        "[Hub] Hub is being initialized with ALID $launchId".logDWithThreadName()
        directoryFactory.setCurrentSpanId(launchId)
        hubDirectory = directoryFactory()?.let { dir ->
            "[Hub] ALID directory is being created $dir".logVWithThreadName()
            OperationScopeBuilder(op = AncestorDirectoryCreator())
                .onSpan(spanSelector = SpanDirectorySelector())(context = dir)

            "[Hub] Directories is being trimmed to 100 limit".logVWithThreadName()
            // Deletes the directories picked by OldestSpanSelector with the HUB_SPAN_LIMIT of 100.
            // This runs after the current span's ancestor directories were created.
            OperationScopeBuilder(
                op = DeleteDirectoryOperation()
            ).onSpan(spanSelector = OldestSpanSelector(limit = HUB_SPAN_LIMIT))(context = dir)

            "[Hub] Registered stores is being initialized with $dir".logVWithThreadName()

            // Every store is started before the first wait, so a slow store does not hold back the
            // others. hubDirectory is assigned only after all store Futures have completed.
            storesList.map {
                it.initialize(directory = dir)
            }
                .forEach { task ->
                    task.get() // block the executor until all tasks finished
                }
            dir
        } ?: run {
            "[Hub] Directory creation produced null.".logDWithThreadName()
            null
        }
    }.runOrLogAndReport(message = "[Hub] Error while initializing hub controller.")

    // Shutting down

    override fun shutdown(): Future<*> {
        return executor.submit(EXECUTOR_NAME) {
            shutdownHub()
        }
    }

    /**
     * Returns true once the stores have shut down and the directory is deleted. If a store Future
     * or the deletion throws, the result is false and hubDirectory is left unchanged.
     */
    private fun shutdownHub(): Boolean {
        return runCatching {
            "[Hub] Controller is being shutdown.".logDWithThreadName()

            "[Hub] Delegating shutdown command to registered stores ...".logVWithThreadName()
            storesList.map {
                it.shutdown()
            }
                .forEach { task ->
                    task.get() // block the executor until all tasks finished
                }

            "[Hub] Deleting entire hub directory ...".logVWithThreadName()
            hubDirectory?.deleteRecursivelyDefensive()
            hubDirectory = null

            true
        }.getOrLogAndReport(
            fallback = false,
            message = "[Hub] Error while shutting down data hub."
        )
    }

    // Hub Listeners

    override fun onEvent(event: IBGSdkCoreEvent) {
        executor.execute(EXECUTOR_NAME) {
            dispatchEvent(event)
        }
    }

    /**
     * Only stores that implement EventReceiver receive the event, in list order. If one of them
     * throws, the remaining stores are skipped and the error is reported once.
     */
    private fun dispatchEvent(event: IBGSdkCoreEvent) {
        runCatching {
            "[Hub] Controller received new event $event".logDWithThreadName()
            "[Hub] Delegating event to registered stores ...".logVWithThreadName()
            storesList.filterIsInstance<EventReceiver>()
                .forEach {
                    it.onCoreEvent(event)
                }
        }.runOrLogAndReport(message = "[Hub] Error while delegating new event to hub data stores.")
    }

    // Cleanse Stores

    override fun cleanse() {
        executor.execute(EXECUTOR_NAME) {
            cleanseStores()
        }
    }

    private fun cleanseStores() {
        runCatching {
            "[Hub] Controller is being cleansed.".logDWithThreadName()
            "[Hub] Delegating cleansing command to registered store ...".logVWithThreadName()
            storesList.map {
                it.cleanse()
            }
                .forEach { task ->
                    task.get()
                }

            "[Hub] Deleting old spans directories ...".logVWithThreadName()
            // Deletes the span directories picked by AllSpansSelector directly under hubDirectory,
            // after each store has cleansed its own spans.
            OperationScopeBuilder(
                op = DeleteDirectoryOperation()
            ).onMultiSpans(
                spanSelector = AllSpansSelector()
            )(context = hubDirectory)
        }.runOrLogAndReport(message = "[Hub] Error while cleansing hub data stores.")
    }

    companion object {
        private const val EXECUTOR_NAME = "dh-controller-exec"
        private const val HUB_SPAN_LIMIT = 100
    }
}
