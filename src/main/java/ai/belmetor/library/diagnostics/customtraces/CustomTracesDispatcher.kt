/*
 * Passes custom trace operations to a CustomTracesCacheManager, running all but getAllTraces on a
 * thread pool executor. Every cache call happens inside synchronized(lock), so executor tasks and
 * getAllTraces, which runs on the calling thread, reach this class's cache manager one at a time.
 * Calls that return a value go through submitAndGet; the rest are queued with execute and return
 * before the cache work runs. The id that startTrace sets on a trace is the traceId that endTrace,
 * setAttribute and updateAttribute take.
 */
package ai.belmetor.library.diagnostics.customtraces

import ai.belmetor.library.diagnostics.DiagnosticsTraceNames
import ai.belmetor.library.diagnostics.customtraces.cache.CustomTracesCacheManager
import ai.belmetor.library.diagnostics.customtraces.di.CustomTracesProvider
import ai.belmetor.library.diagnostics.customtraces.model.IBGCustomTrace
import ai.belmetor.library.diagnostics.customtraces.utils.CustomTracesValidator
import ai.belmetor.library.tracking.BelmetorInternalTrackingDelegate
import ai.belmetor.library.util.threading.submitAndGet
import java.util.concurrent.ThreadPoolExecutor

internal class CustomTracesDispatcher(
    private val cacheManager: CustomTracesCacheManager = CustomTracesProvider.provideCacheManager(),
    private val executor: ThreadPoolExecutor = CustomTracesProvider.provideExecutor()
) : CustomTracesHandler {

    /**
     * A single monitor shared by every cache call, which keeps them serialized even when the pool
     * runs several tasks at once.
     */
    private val lock = Any()

    override fun startTrace(name: String, startTime: Long): IBGCustomTrace? {
        // Captured on the calling thread, before the work moves to the executor
        val stackTrace = Thread.currentThread().stackTrace
        return executor.submitAndGet(
            callable = {
                synchronized(lock) {
                    if (!CustomTracesValidator.validateStackTrace(stackTrace)) return@synchronized null

                    val validName = CustomTracesValidator.validateName(name) ?: return@synchronized null
                    // The app counts as in the background when no activity is started, so a count
                    // of zero or below gives true.
                    val isInBackground = BelmetorInternalTrackingDelegate.getInstance().startedActivitiesNumber <= 0
                    // startTime holds the nanoTime clock in microseconds, for example 5,000,000 ns
                    // gives 5000, while the caller's startTime goes into startTimeStamp unchanged.
                    val trace = IBGCustomTrace(
                        name = validName,
                        startTime = System.nanoTime() / 1000,
                        isInBackground = isInBackground,
                        startTimeStamp = startTime
                    )

                    // -1 means the trace could not be stored
                    cacheManager.startTrace(trace).takeIf { it != -1L }?.let {
                        // Only a stored trace gets an id and is returned; a -1 from the cache
                        // makes startTrace return null.
                        trace.id = it
                        trace
                    }
                }
            }
        )
    }

    override fun logTrace(name: String, startTime: Long, endTime: Long) {
        // Captured on the calling thread, before the work moves to the executor
        val stackTrace = Thread.currentThread().stackTrace
        executor.execute {
            synchronized(lock) {
                // A failed check leaves the lambda and writes nothing to the cache.
                if (!CustomTracesValidator.validateStackTrace(stackTrace) ||
                    !CustomTracesValidator.validateTimes(startTime, endTime)
                ) return@execute

                val validName = CustomTracesValidator.validateName(name) ?: return@execute
                val isInBackground = BelmetorInternalTrackingDelegate.getInstance().startedActivitiesNumber <= 0
                // The cache gets a duration, not an end time: startTime 1000 and endTime 1500
                // store 500.
                cacheManager.logTrace(validName, startTime, endTime - startTime, isInBackground)
            }
        }
    }

    override fun clearTracesByFlag(flagName: String) {
        executor.execute {
            synchronized(lock) {
                // Only these two flag names select trace names; any other flag gives an empty
                // array, and the cache is not called.
                val traceNames = when (flagName) {
                    "record_sdk_launch_trace" -> DiagnosticsTraceNames.getSdkLaunchTraceNames()
                    "record_sdk_feature_trace" -> DiagnosticsTraceNames.getSdkFeatureTraceNames()
                    else -> emptyArray()
                }
                if (traceNames.isNotEmpty()) cacheManager.clearTracesByName(traceNames)
            }
        }
    }

    override fun clearCache() {
        executor.execute { synchronized(lock) { cacheManager.deleteAll() } }
    }

    override fun clearSyncedTraces(syncedTraces: List<IBGCustomTrace?>?) {
        executor.execute {
            synchronized(lock) {
                // A null list is ignored, while a non-null list, even one holding null entries, is
                // passed on as it is.
                if (syncedTraces != null) {
                    cacheManager.clearSyncedTraces(syncedTraces)
                }
            }
        }
    }

    override fun endTrace(traceId: Long, endTime: Long, isInBackground: Boolean): Boolean? =
        executor.submitAndGet(
            callable = {
                synchronized(lock) {
                    cacheManager.endTrace(traceId, endTime, isInBackground)
                }
            }
        )

    /**
     * Runs on the calling thread, so it waits for any queued task that holds the lock.
     */
    override fun getAllTraces(): List<IBGCustomTrace?> =
        synchronized(lock) {
            cacheManager.getAllTraces()
        }

    override fun removeUnEndedTraces() {
        executor.execute { synchronized(lock) { cacheManager.removeUnEndedTraces() } }
    }

    override fun setAttribute(traceId: Long, key: String, value: String?): Boolean? =
        executor.submitAndGet(
            callable = {
                synchronized(lock) {
                    cacheManager.setAttribute(traceId, key, value)
                }
            }
        )

    override fun updateAttribute(traceId: Long, key: String, value: String?): Boolean? =
        executor.submitAndGet(
            callable = {
                synchronized(lock) {
                    cacheManager.updateAttribute(traceId, key, value)
                }
            }
        )
}
