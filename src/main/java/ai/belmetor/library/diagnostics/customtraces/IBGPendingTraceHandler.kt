package ai.belmetor.library.diagnostics.customtraces

import ai.belmetor.library.BelmetorState
import ai.belmetor.library.BelmetorStateProvider
import ai.belmetor.library.diagnostics.customtraces.di.CustomTracesProvider

/**
 * Traces the SDK measures before it is enabled (its own launch) wait here until the SDK is
 * enabled, then go to the custom traces.
 */
internal object IBGPendingTraceHandler {
    private val pendingTraces = mutableListOf<Triple<String, Long, Long>>()

    fun logTrace(name: String, startTime: Long, endTime: Long) {
        synchronized(pendingTraces) {
            if (BelmetorStateProvider.instance.state != BelmetorState.ENABLED) {
                pendingTraces.add(Triple(name, startTime, endTime))
                return
            }
        }
        CustomTracesProvider.getCustomTracesHandler().logTrace(name, startTime, endTime)
    }

    fun flushTraces() {
        val traces = synchronized(pendingTraces) { pendingTraces.toList().also { pendingTraces.clear() } }
        traces.forEach { (name, start, end) ->
            CustomTracesProvider.getCustomTracesHandler().logTrace(name, start, end)
        }
    }
}
