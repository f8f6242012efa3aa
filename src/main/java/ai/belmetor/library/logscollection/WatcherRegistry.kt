package ai.belmetor.library.logscollection

import ai.belmetor.library.WatchableCacheDirectory
import ai.belmetor.library.util.extenstions.runOrLogAndReport
import ai.belmetor.library.util.threading.OrderedExecutorService

/**
 * `WatcherRegistry` keeps track of a bunch of watchers and tells users of the `DataWatcher` when
 * they should send data.
 *
 * @param executor The executor to execute async operations.
 * @param collector The collector to invoke when all watchers give their accepts.
 * @param executionQueue The identifier for the execution queue.
 *
 * @property watchers A map of current active watchers. Each key/value pair holds as follows:
 *     - key:   the id of the watcher.
 *     - value: `true` if the watcher consent then they have sent their data, or `false` if they are
 *        still not.
 *
 * @constructor Creates a `WatcherRegistry` instance
 */
internal class WatcherRegistry(
    private val executor: OrderedExecutorService,
    private val collector: LogsCollector,
    private val executionQueue: String,
) : WatchableCacheDirectory {

    /**
     * Every read and write of this map runs as a task on executionQueue.
     */
    private val watchers = mutableMapOf<Int, Boolean>()

    private fun cleanse() = runCatching {
        // all() is true on an empty map, so with no watchers left the collector still runs.
        if (watchers.values.all { it }) {
            // If max completion is all true, then collector has finished its batch
            // can recollect everything as a new batch is needed
            collector()
            // Consents go back to false so the next batch waits for every watcher again.
            watchers.keys.forEach { watchers[it] = false }
        }
    }.runOrLogAndReport("Couldn't cleanse")

    override fun addWatcher(watcherId: Int) {
        executor.execute(executionQueue) {
            // A repeated add keeps the watcher's current consent rather than resetting it.
            if (watchers.containsKey(watcherId)) return@execute
            watchers[watcherId] = false
        }
    }

    override fun consentOnCleansing(watcherId: Int) {
        executor.execute(executionQueue) {
            if (!watchers.containsKey(watcherId)) return@execute
            watchers[watcherId] = true
            cleanse()
        }
    }

    /**
     * Blocks the caller until the queued lookup runs; unknown ids give null.
     */
    override fun queryWatcherConsent(watcherId: Int): Boolean? =
        executor.submit(executionQueue) { watchers[watcherId] }.get()

    override fun removeWatcher(watcherId: Int) {
        executor.execute(executionQueue) {
            if (!watchers.containsKey(watcherId)) return@execute
            watchers.remove(watcherId)
            // Removing the only holdout may leave all the rest consenting, which triggers
            // collection.
            cleanse()
        }
    }
}
