/*
 * Periodically saves a termination snapshot to disk as a current file and rotates the one before
 * it. On each capture, any existing current file is marked old. The old file is read as JSON and
 * passed with the context to the subclass's getSnapshot. The result is written as the new current
 * file, and then the old file is deleted. The factory builds the configuration from module getters
 * and chooses the captor type by whether the OS is Android R or above.
 */
package ai.belmetor.terminations

import ai.belmetor.commons.snapshot.AbstractCaptor
import ai.belmetor.commons.snapshot.Captor
import ai.belmetor.commons.snapshot.CaptorConfigurations
import ai.belmetor.commons.snapshot.readJsonObject
import ai.belmetor.commons.snapshot.writeString
import ai.belmetor.commons.utils.BuildUtils
import ai.belmetor.terminations.cache.FileSnapshotCache
import ai.belmetor.terminations.di.TerminationsModule
import android.content.Context
import java.io.File
import java.util.concurrent.ScheduledExecutorService
import org.json.JSONObject

/**
 * [Captor] responsible for capturing and caching [TerminationSnapshot] on disk
 * in the background.
 */
abstract class TerminationCaptor(
    private val configurations: CaptorConfigurations,
) : AbstractCaptor(configurations.scheduler) {

    /**
     * Saves the snapshot of the current termination state.
     *
     * This method captures the current state of the [TerminationSnapshot] and writes it to a file.
     */
    protected fun saveSnapshot(snapshotGetter: (Context, JSONObject?) -> TerminationSnapshot) {
        // With no saving directory available, the capture does nothing at all.
        configurations.savingDirectory?.let { cacheDir ->
            // Hand a snapshot left by an earlier capture over to the cache as the old one
            FileSnapshotCache.getCurrentSnapshotFile(cacheDir)
                .takeIf { it.exists() }
                ?.also {
                    FileSnapshotCache.markSnapshotAsOld(it)
                }

            // Without a context no new snapshot is written, yet the old file is still deleted
            // below.
            configurations.ctx?.let { ctx ->
                if (!cacheDir.exists()) cacheDir.mkdirs()

                // Null on the first capture or whenever no earlier snapshot was left, so
                // getSnapshot then receives null JSON.
                val previousTermination = FileSnapshotCache.getOldSnapshotFile(cacheDir)?.takeIf { it.exists() }
                val previousTerminationJson =
                    previousTermination?.let {
                        readJsonObject(it)
                    }

                val terminationSnapshot =
                    snapshotGetter(ctx, previousTerminationJson).toJson().toString()

                // The current path is fetched again because the earlier file under it was just
                // marked old, so this writes a fresh one.
                writeString(
                    FileSnapshotCache.getCurrentSnapshotFile(cacheDir),
                    terminationSnapshot,
                )
            }

            // Delete the previous termination cached data
            FileSnapshotCache
                .getOldSnapshotFile(cacheDir)
                ?.takeIf {
                    it.exists()
                }?.delete()
        }
    }

    abstract fun getSnapshot(
        context: Context,
        previousTerminationJson: JSONObject?,
    ): TerminationSnapshot

    final override fun getId() = 2

    final override fun getCapturingPeriod() = 2L

    final override fun capture() {
        // Returns without saving when the running thread has already been interrupted.
        if (Thread.currentThread().isInterrupted) return
        saveSnapshot(::getSnapshot)
    }

    companion object

    object CaptorFactory {
        fun createCaptor(
            ctxGetter: () -> Context? = TerminationsModule::appCtx,
            savingDirectoryGetter: () -> File? = TerminationsModule.cacheDirectory()::fileDirectory,
            scheduler: ScheduledExecutorService = TerminationsModule.scheduledExecutor(),
        ): Captor {
            val configurations =
                CaptorConfigurations(
                    ctxGetter,
                    savingDirectoryGetter,
                    scheduler,
                )
            // On Android R and above the post-R captor is used, and below that a captor guarded by
            // the module's validation policy is used.
            return if (BuildUtils.isAndroidROrAbove()) {
                PostAndroidRTerminationCaptor(configurations)
            } else {
                ConditionalCaptor(
                    configurations = configurations,
                    validationPolicy = TerminationsModule.validationPolicy(),
                )
            }
        }
    }
}
