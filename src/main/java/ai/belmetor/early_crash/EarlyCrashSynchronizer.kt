/*
 * Builds an early crash report from the parser's console logs, crash data and early device state,
 * then maps it to JSON. When immediate sync is enabled, it starts an upload before caching a copy
 * keyed by the report timestamp. It then waits up to timeoutSeconds for the upload and runs the
 * Runnable it yields. Any failure goes to diagnostics or the log.
 */
package ai.belmetor.early_crash

import ai.belmetor.commons.ContextualJsonProcessor
import ai.belmetor.commons.logging.logError
import ai.belmetor.commons.threading.CrashJsonSource
import ai.belmetor.early_crash.caching.CacheHandler
import ai.belmetor.early_crash.configurations.ConfigurationProvider
import ai.belmetor.early_crash.di.EarlyCrashDi
import ai.belmetor.early_crash.model.EarlyCrashReport
import ai.belmetor.early_crash.network.CrashUploader
import ai.belmetor.early_crash.threading.EarlyCrashExecutors
import ai.belmetor.library.diagnostics.IBGDiagnostics
import ai.belmetor.library.map.Mapper
import ai.belmetor.library.model.State
import ai.belmetor.library.util.TimeUtils
import android.content.Context
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import org.json.JSONObject

/**
 * Responsible of syncing most recent early crashing event.
 *
 * @property cacheHandler Responsible of managing cached, pending, crash-reports.
 * @property mapper Responsible of mapping `EarlyCrashReport` into JSON objects.
 * @property configurationProvider Responsible of holding and managing the current configuration.
 * @property uploader Responsible of uploading early crash reports.
 * @property timeoutSeconds How long to wait for the upload to finish, in seconds.
 */
internal class EarlyCrashSynchronizer(
    private val cacheHandler: CacheHandler,
    private val mapper: Mapper<EarlyCrashReport, JSONObject>,
    private val configurationProvider: ConfigurationProvider,
    private val uploader: CrashUploader,
    private val timeoutSeconds: Long = 3L
) : ContextualJsonProcessor {
    override fun process(parser: CrashJsonSource, context: Context) {
        // The timestamp taken here serves both as the cache key and, as a string, as the upload's
        // crash ID.
        val crashReport = EarlyCrashReport(
            timestamp = TimeUtils.currentTimeMillis(),
            console = parser.consoleLogs().toString(),
            data = parser.crashData().toString(),
            state = State.Builder(context)
                .buildEarlyState()
        )

        mapper.map(crashReport)
            .let { data -> Pair(crashReport.timestamp, data) }
            .let { (timestamp, data) ->
                val dataString = data.toString()
                // The string is captured before the upload starts, and the cache receives a
                // freshly parsed JSONObject rather than the instance handed to the uploader.
                val uploadJob = uploadAsync(timestamp, data)
                cacheHandler.save(timestamp, JSONObject(dataString))
                uploadJob
            }
            .let { uploadJob ->
                try {
                    val runnable = if (uploadJob != null) {
                        // Blocks for at most timeoutSeconds, which is 3 by default; a timeout or
                        // interruption is caught below as a throwable other than
                        // ExecutionException.
                        uploadJob.get(timeoutSeconds, TimeUnit.SECONDS)
                    } else {
                        null
                    }

                    // The upload's Runnable runs on this thread only after the upload finished in
                    // time; the chain then yields null on success or the caught throwable.
                    runnable?.run()
                    null
                } catch (th: Throwable) {
                    th
                }
            }
            .let {
                when (it) {
                    null -> {}

                    is ExecutionException -> {
                        // Only failures thrown inside the upload task arrive wrapped in
                        // ExecutionException and are reported as non-fatal; anything else,
                        // including timeouts and errors from the runnable, is only logged.
                        IBGDiagnostics.reportNonFatalAndLog(
                            it,
                            "Failed to sync most recent early crash",
                            "BELMETOR-CR"
                        )
                    }

                    else -> {
                        "Failed to sync most recent early crash".logError(it)
                    }
                }
            }
    }

    /**
     * With immediate sync disabled no upload starts, so the crash exists only in the cache.
     */
    private fun uploadAsync(timestamp: Long, data: JSONObject): Future<out Runnable>? =
        if (configurationProvider.isImmediateSyncEnabled()) {
            uploader.upload(
                crashId = timestamp.toString(),
                data = data,
                executor = EarlyCrashExecutors.uploadExecutor(),
                null
            )
        } else {
            null
        }

    class Factory {
        /**
         * Uses the default three-second upload timeout.
         */
        fun create() = EarlyCrashSynchronizer(
            cacheHandler = EarlyCrashDi.cacheHandler(),
            mapper = EarlyCrashDi.mapper(),
            configurationProvider = EarlyCrashDi.configurationProvider(),
            uploader = EarlyCrashDi.uploader()
        )
    }
}
