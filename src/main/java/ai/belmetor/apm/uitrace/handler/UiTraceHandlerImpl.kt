package ai.belmetor.apm.uitrace.handler

import ai.belmetor.apm.cache.model.TraceCacheModel
import ai.belmetor.apm.cache.handler.session.SessionMetaDataCacheHandler
import ai.belmetor.apm.cache.handler.uitrace.UiTraceCacheHandler
import ai.belmetor.apm.configuration.ApmConfigurationProvider
import ai.belmetor.apm.logger.internal.InternalLogger

/**
 * Handles the caching operations (insertion, read, update, delete) for traces being recorded
 * and triggers the appropriate trimming of traces
 * */
internal class UiTraceHandlerImpl(
    private val cacheHandler: UiTraceCacheHandler,
    private val metaDataCacheHandler: SessionMetaDataCacheHandler,
    private val configurationProvider: ApmConfigurationProvider,
    private val logger: InternalLogger
) : UiTraceHandler {

    /**
     * Returns true whenever the model is cached, even when finalizeUiTrace skips it because it is
     * already finalized.
     */
    override fun handleCacheModel(cacheModel: TraceCacheModel): Boolean {
        return if (ensureCached(cacheModel)) {
            finalizeUiTrace(cacheModel)
            true
        } else {
            logger.w("Session meta data was not updated. Failed to update UITrace")
            false
        }
    }

    /**
     * With no traces for the session, nothing is touched, not even the global trim.
     */
    override fun trimSessionCache(sessionId: String) {
        val traceCount = cacheHandler.getTraceCountBySession(sessionId)
        if (traceCount > 0) {
            updateSessionCache(sessionId, traceCount)
        }
    }

    /**
     * The full count is added before trimming. For example, traceCount 8 adds 8 to the session's
     * meta data, and then any overflow reported by the per-session trim is stored separately.
     */
    private fun updateSessionCache(sessionId: String, traceCount: Int) {
        // Update session meta data with the total count and the overflow count as well
        metaDataCacheHandler.addUiTraceCount(sessionId, traceCount)
        // Trim based on the max traces per session config
        val overflowCount = cacheHandler.trimSessionTraces(
            sessionId,
            configurationProvider.maxUiTracesPerSession
        )
        if (overflowCount > 0) {
            metaDataCacheHandler.setUiTraceCount(sessionId, overflowCount)
        }
        // Cleanup UI Traces of the session
        cacheHandler.removeSessionTraces(sessionId)

        // Trim based on the max traces count config
        cacheHandler.trimTraces(configurationProvider.maxUiTracesCount)
    }

    override fun clear() {
        cacheHandler.clear()
        metaDataCacheHandler.clear()
    }

    /**
     * Finalizes a recorded, not yet finalized trace against its session
     * and trims the cached traces to the configured limits
     * */
    private fun finalizeUiTrace(cacheModel: TraceCacheModel) {
        // Flag 4 makes this run once per model, so a trace is never counted twice for its session.
        if (!isRecorded(cacheModel) || isFinalized(cacheModel)) return
        
        // A trace with no session id is neither counted nor trimmed.
        val sessionId = cacheModel.sessionId ?: return
        // Update session meta data with the total count and the overflow count as well
        if (metaDataCacheHandler.addUiTraceCount(sessionId, 1)) {
            // Set trace as finalized
            cacheModel.addFlag(4)
        }
        // Trim based on the max traces per session config
        val overflowCount = cacheHandler.trimSessionTraces(
            sessionId,
            configurationProvider.maxUiTracesPerSession
        )
        // The trims still run when the count update failed. The model then stays unfinalized, so a
        // later call can count it again.
        if (overflowCount > 0) {
            metaDataCacheHandler.setUiTraceCount(sessionId, overflowCount)
        }
        // Cleanup UI Traces of the session
        cacheHandler.removeSessionTraces(sessionId)

        // Trim based on the max traces count config
        cacheHandler.trimTraces(configurationProvider.maxUiTracesCount)
    }

    /**
     * Flag 1 is set only when the insert returns an id other than -1. A failed insert leaves the
     * model unflagged, so the next ensureCached retries it.
     */
    override fun cacheTrace(uiTraceCacheModel: TraceCacheModel) {
        if (!isRecorded(uiTraceCacheModel)) {
            val traceId =
                cacheHandler.insertTrace(uiTraceCacheModel)
            if (traceId != -1L)
                // Set trace as recorded
                uiTraceCacheModel.addFlag(1)
        }
    }

    // Flag 4 marks a finalized trace
    private fun isFinalized(uiTraceCacheModel: TraceCacheModel) =
        uiTraceCacheModel.hasFlag(4)

    // Flag 1 marks a recorded trace
    private fun isRecorded(uiTraceCacheModel: TraceCacheModel) =
        uiTraceCacheModel.hasFlag(1)

    /**
     * Ensures that the trace object is recorded in the DB and marked as recorded
     * @return false if recording [uiTraceCacheModel] failed or its update changed no record
     * */
    private fun ensureCached(uiTraceCacheModel: TraceCacheModel): Boolean {
        return if (!isRecorded(uiTraceCacheModel)) {
            cacheTrace(uiTraceCacheModel)
            // false if recording the trace failed
            isRecorded(uiTraceCacheModel)
        } else {
            // For a recorded model, success means the update changed at least one row.
            cacheHandler.updateTrace(uiTraceCacheModel) > 0
        }
    }
}
