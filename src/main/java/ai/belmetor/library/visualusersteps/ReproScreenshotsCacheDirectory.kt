/*
 * Manages a repro-screenshots folder under a base directory supplied for the context, with one
 * subfolder per span ID fixed at construction. Every file and watcher operation is posted to the
 * ordered executor under a single key, and getters block on the submitted future. Watchers
 * register, consent to cleansing or leave. Once none remain or all have consented, every subfolder
 * except the current one is deleted and the consents reset. Construction also queues a trim of
 * older subfolders.
 */
package ai.belmetor.library.visualusersteps

import ai.belmetor.library.SpanIDProvider
import ai.belmetor.library.WatchableSpansCacheDirectory
import ai.belmetor.library.util.extenstions.getOrLogAndReport
import ai.belmetor.library.util.extenstions.runOrLogAndReport
import ai.belmetor.library.util.threading.OrderedExecutorService
import android.content.Context
import java.io.File
import java.util.Comparator

internal class ReproScreenshotsCacheDirectory(
    private val executor: OrderedExecutorService,
    private val ctxGetter: () -> Context?,
    private val baseDirectoryGetter: (Context) -> File?,
    spanIDProvider: SpanIDProvider
) : WatchableSpansCacheDirectory {
    /**
     * Read once, so the current subfolder name never follows later span changes.
     */
    private val currentALID = spanIDProvider.getSpanId()
    /**
     * Maps each watcher ID to whether it has consented to the next cleansing. It is touched only
     * inside tasks queued under the executor key.
     */
    private val watchersMap = mutableMapOf<Int, Boolean>()

    override fun setCurrentSpanId(spanId: String) {
        // Do nothing, the ALID is fixed at construction
    }

    override fun getCurrentSpanDirectory(): File? {
        // Blocks the caller until the queued task returns. A null context or base directory gives
        // null.
        return executor.submit(REPRO_SCREENSHOTS_DIR_OP_EXEC_NAME) {
            currentSpanDirectoryOnExec()
        }.get()
    }

    private fun currentSpanDirectoryOnExec(): File? {
        return getInternalFilesDirectory()?.let {
            // Creates the span folder on first use, so callers receive it already created unless
            // mkdirs fails.
            DirectoryPaths.getSpanDirectory(it, currentALID).also { spanDir ->
                if (!spanDir.exists()) {
                    spanDir.mkdirs()
                }
            }
        }
    }

    override fun getFilesDirectory(): File? {
        return executor.submit(REPRO_SCREENSHOTS_DIR_OP_EXEC_NAME) {
            filesDirectoryOnExec()
        }.get()
    }

    private fun filesDirectoryOnExec(): File? {
        return getInternalFilesDirectory()?.also {
            if (!it.exists()) {
                it.mkdirs()
            }
        }
    }

    private fun getInternalFilesDirectory(): File? {
        return ctxGetter()?.let(baseDirectoryGetter)?.let(DirectoryPaths::getScreenshotsDirectory)
    }

    override fun getOldSpansDirectories(): List<File> {
        return executor.submit(REPRO_SCREENSHOTS_DIR_OP_EXEC_NAME) {
            getOldDirs(true)
        }.get()
    }

    /**
     * With includeCurrent false, the current span folder is filtered out by name. A missing folder
     * or any exception gives an empty list.
     */
    private fun getOldDirs(includeCurrent: Boolean): List<File> {
        return runCatching {
            getInternalFilesDirectory()
                ?.takeIf(File::exists)
                ?.listFiles { f ->
                    f.name != currentALID || includeCurrent
                }
                ?.toList() ?: emptyList()
        }.getOrLogAndReport(emptyList(), "Couldn't retrieve repro screenshots old dirs.")
    }

    override fun addWatcher(watcherId: Int) {
        executor.execute(REPRO_SCREENSHOTS_DIR_OP_EXEC_NAME) {
            // Re-adding a known watcher keeps its existing consent.
            if (!watchersMap.contains(watcherId)) {
                watchersMap[watcherId] = false
            }
        }
    }

    override fun queryWatcherConsent(watcherId: Int): Boolean? {
        return executor.submit(REPRO_SCREENSHOTS_DIR_OP_EXEC_NAME) {
            watchersMap[watcherId]
        }.get()
    }

    override fun consentOnCleansing(watcherId: Int) {
        executor.execute(REPRO_SCREENSHOTS_DIR_OP_EXEC_NAME) {
            if (watchersMap.contains(watcherId)) {
                // Only registered watchers count, so unknown IDs are ignored without cleansing.
                watchersMap[watcherId] = true
                cleanseIfNeeded()
            }
        }
    }

    override fun removeWatcher(watcherId: Int) {
        executor.execute(REPRO_SCREENSHOTS_DIR_OP_EXEC_NAME) {
            if (watchersMap.contains(watcherId)) {
                watchersMap.remove(watcherId)
                cleanseIfNeeded()
            }
        }
    }

    private fun cleanseIfNeeded() =
        runCatching {
            // An empty map also passes, so removing the last watcher triggers cleansing. For
            // example, consents {1: true, 2: false} keep the folders.
            if (watchersMap.isEmpty() || watchersMap.values.all { it }) {
                getOldDirs(false).forEach { it.deleteRecursively() }
                // Resets every consent to false, so each watcher must consent again before the
                // next cleansing.
                watchersMap.forEach {
                    watchersMap[it.key] = false
                }
            }
        }.runOrLogAndReport("Couldn't cleanse repro screenshots dirs.")

    private fun trimIfNeeded(oldDirs: List<File>) =
        runCatching {
            // Keeps only the four most recently modified directories
            if (oldDirs.size >= 5) {
                // Keeps the four newest folders: with 6 folders, 2 are deleted, and because 2
                // exceeds 1 a nonfatal is reported.
                val dirsToCleanse = oldDirs.size - 4
                reportNonfatalIfMaxDeltaExceeded(dirsToCleanse)
                val sortedDirs = oldDirs.sortedWith(NewestFirstComparator()).toMutableList()
                repeat(dirsToCleanse) {
                    // The list is sorted newest first, so removing from its end deletes the oldest
                    // folders.
                    sortedDirs.removeLastOrNull()?.deleteRecursively()
                }
            }
        }.runOrLogAndReport("Couldn't trim repro screenshots old dirs.")

    private fun reportNonfatalIfMaxDeltaExceeded(dirsDelta: Int) =
        runCatching {
            // The failed check is caught by runCatching and passed to runOrLogAndReport with its
            // message.
            check(dirsDelta <= 1) {
                "Max delta exceeded."
            }
        }.runOrLogAndReport("Repro screenshots dirs exceeded max allowed delta.")

    object DirectoryPaths {
        fun getScreenshotsDirectory(baseDirectory: File): File = File(baseDirectory, "repro-screenshots")

        fun getSpanDirectory(screenshotsDirectory: File, alid: String): File =
            File(
                screenshotsDirectory,
                alid
            )
    }

    private class NewestFirstComparator : Comparator<File> {
        /**
         * Comparing the modification times in reverse puts the most recent file first.
         */
        override fun compare(f1: File, f2: File): Int = f2.lastModified().compareTo(f1.lastModified())
    }

    companion object {
        private const val REPRO_SCREENSHOTS_DIR_OP_EXEC_NAME = "repro-screenshots-dir-op-exec"
    }

    /**
     * Placed after the property declarations, so currentALID and watchersMap are set before the
     * trim task is queued.
     */
    init {
        executor.execute(REPRO_SCREENSHOTS_DIR_OP_EXEC_NAME) {
            trimIfNeeded(getOldDirs(false))
        }
    }
}
