package ai.belmetor.library.apm_network_log_repository

import ai.belmetor.apm.model.APMNetworkLog
import ai.belmetor.apm.sanitization.Sanitizer
import ai.belmetor.library.apmokhttplogger.model.NetworkLogEntry
import ai.belmetor.library.apmokhttplogger.model.OkHttpApmNetworkLogWrapper
import ai.belmetor.library.diagnostics.IBGDiagnostics
import java.util.Collections
import java.util.WeakHashMap
import okhttp3.Call

/**
 * Keeps one log per Call, shared by reference count: each acquire adds a caller, and the log is
 * inserted only when the last caller ends it.
 */
internal class NetworkLogRepositoryImpl(
    private val sanitizerProvider: () -> Sanitizer<APMNetworkLog?>
) : NetworkLogRepository {

    /**
     * [Collections.synchronizedMap] synchronizes the map's reads and writes for OkHttp's [Call] objects.
     * [WeakHashMap] is used here to release calls when no longer used; the [ActiveNetworkLog]
     * is removed once its network log is inserted.
     */
    private val callersByCall = Collections.synchronizedMap(WeakHashMap<Call, ActiveNetworkLog>())

    override fun acquireNetworkLog(call: Call) =
        // Synchronizing on the call, specific to each call. If the call has an existing log it will return it.
        // Otherwise, it will create a new log. This is to make reads and writes Atomic to support parallel calls.
        synchronized(call) {
            // The first acquire creates the entry with a count of 1. For example, two acquires
            // then two ends: the first end drops 2 to 1, and the second inserts.
            callersByCall[call]?.retainNetworkLog() ?: createNetworkLog(call)
        }

    override fun endNetworkLog(call: Call, e: Exception?) {
        // Synchronizing on the call, specific to each call.
        // This is to make reads and writes Atomic to support parallel calls.
        synchronized(call) {
            val activeNetworkLog = callersByCall[call]
            when {
                // [activeNetworkLog] is null unless we missed starting it, so probably a wrong usage.
                activeNetworkLog == null -> reportIssue("Ending NetworkLog without starting it")
                // Other callers still hold this NetworkLog. We should wait until all of them are
                // done before inserting it.
                activeNetworkLog.callerCount > 1 -> activeNetworkLog.callerCount--
                // This is the last caller. We can insert the log.
                activeNetworkLog.callerCount == 1 -> try {
                    // The sanitizer is fetched only now, at insert time, not when the log was
                    // created.
                    activeNetworkLog.networkLog.insert(e, sanitizerProvider.invoke())
                } finally {
                    // Removed in finally, so a throwing insert still drops the entry. A later
                    // acquire for the same Call then starts a fresh log.
                    callersByCall.remove(call)
                }

                else -> reportIssue("Illegal NetworkLog callers count: ${activeNetworkLog.callerCount}")
            }
        }
    }

    override fun getInjectableHeaders(call: Call, separator: String?): List<Pair<String, String>>? {
        // Synchronizing on the call, specific to each call.
        // This is to make reads and writes Atomic to support parallel calls.
        synchronized(call) {
            // Null when the Call was never acquired or its log has already been ended.
            return callersByCall[call]?.networkLog?.getInjectableHeader(separator)
        }
    }

    override fun getNetworkLog(call: Call): NetworkLogEntry? = synchronized(call) {
        callersByCall[call]?.networkLog
    }

    private fun ActiveNetworkLog.retainNetworkLog(): NetworkLogEntry {
        // Called only inside synchronized(call), so the increment is not lost to a parallel end.
        callerCount++
        return networkLog
    }

    private fun createNetworkLog(call: Call): NetworkLogEntry {
        val networkLog = OkHttpApmNetworkLogWrapper()
        callersByCall[call] = ActiveNetworkLog(
            networkLog = networkLog,
            callerCount = 1
        )
        return networkLog
    }

    private fun reportIssue(cause: String) {
        IBGDiagnostics.reportNonFatal(IllegalStateException(cause), cause)
    }
}
