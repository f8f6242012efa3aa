/*
 * Holds the terminations feature's shared pieces: the snapshot directory, one scheduled thread for
 * captures, and the time-window policy built from a fixed threshold. TerminationsPlugin writes
 * sessionCompositeId and TerminationSnapshot.resolveSessionCompositeId reads it, which is why that
 * field is volatile.
 */
package ai.belmetor.terminations.di

import ai.belmetor.library.Belmetor
import ai.belmetor.terminations.TimeWindowValidator
import ai.belmetor.terminations.ValidationPolicy
import ai.belmetor.terminations.configuration.ConfigurationProvider
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

internal object TerminationsModule {
    /**
     * 5000 ms, so a termination is counted for up to five seconds after a session's exit.
     */
    private const val DEFAULT_THRESHOLD_MS = 5000L

    /**
     * A getter, so each access asks again; CacheDirectory turns a null context into no directory.
     */
    val appCtx get() = Belmetor.getApplicationContext()

    /**
     * The running session's "<startTime>-<partialId>", once it started in the foreground.
     */
    @Volatile
    var sessionCompositeId: String? = null

    val configurationProvider: ConfigurationProvider = object : ConfigurationProvider {
        override val terminationThreshold = DEFAULT_THRESHOLD_MS
    }

    /**
     * The snapshots' directory, under the app's files directory once there is a context.
     */
    class CacheDirectory internal constructor() {
        /**
         * Recomputed on each read, so it becomes non-null once a context exists. It is the same
         * directory TerminationIncident saves under before adding the incident's uuid.
         */
        val fileDirectory: File?
            get() = appCtx?.let { File(it.filesDir, "terminations") }
    }

    private val cacheDirectory by lazy { CacheDirectory() }

    private val scheduledExecutor by lazy {
        // A single daemon thread, so scheduled captures run one at a time and never keep the
        // process alive.
        Executors.newSingleThreadScheduledExecutor { Thread(it, "termination-captor").apply { isDaemon = true } }
    }

    fun cacheDirectory(): CacheDirectory = cacheDirectory

    fun scheduledExecutor(): ScheduledExecutorService = scheduledExecutor

    /**
     * Built from configurationProvider on each call.
     */
    fun validationPolicy(): ValidationPolicy = TimeWindowValidator.Factory.create(configurationProvider)
}
