/*
 * Validates, stores and trims custom spans for APM sessions. addCustomSpan checks the name and
 * duration, then saveCustomSpanAsync builds a CompletedCustomSpan on the background executor and
 * inserts it under the current session's id, or a null id when there is no session. After an
 * insert under a session, trimSessionSpans raises that session's span count in metadata, caps the
 * session at maxCount spans and the whole store at storeLimit. As a SessionObserver it attaches
 * cached spans to each new session, trims, then deletes orphan spans. It gets session callbacks
 * only after registerSessionObserver, and stop unregisters it and clears every cached span.
 */
package ai.belmetor.apm.customspans.manager

import ai.belmetor.apm.cache.handler.session.SessionMetaDataCacheHandler
import ai.belmetor.apm.configuration.ApmConfigurationProvider
import ai.belmetor.apm.customspans.configuration.CustomSpansConfiguration
import ai.belmetor.apm.customspans.handler.CustomSpanCacheHandler
import ai.belmetor.apm.customspans.model.CompletedCustomSpan
import ai.belmetor.apm.customspans.validation.CustomSpanNameValidator
import ai.belmetor.apm.handler.session.SessionHandler
import ai.belmetor.apm.handler.session.SessionListenerDispatcher
import ai.belmetor.apm.handler.session.SessionObserver
import ai.belmetor.apm.logger.internal.InternalLogger
import ai.belmetor.apm.util.logNonFatal
import ai.belmetor.library.model.common.Session
import ai.belmetor.library.util.threading.PoolProvider

internal class CustomSpanManager(
    private val configProvider: CustomSpansConfiguration,
    private val apmConfigProvider: ApmConfigurationProvider,
    private val sessionHandler: SessionHandler,
    private val cacheHandler: CustomSpanCacheHandler,
    private val metaDataCacheHandler: SessionMetaDataCacheHandler,
    private val validator: CustomSpanNameValidator,
    private val logger: InternalLogger,
) : CustomSpanReporter, SessionObserver {

    /**
     * Shared background executor, so inserts and trims run off the caller's thread.
     */
    private val executor = PoolProvider.getInstance().backgroundExecutor

    /**
     * Returns the validator's result only when APM and the custom spans feature are both on.
     * Otherwise it logs which one is off, checking APM first, and returns null so the span is
     * dropped.
     */
    override fun validateSpanName(name: String): String? = if (
        apmConfigProvider.isApmEnabled() && configProvider.isEnabled
    ) {
        validator.validateName(name)
    } else {
        if (!apmConfigProvider.isApmEnabled()) {
            logger.e(
                "%R wasn't called. Please make sure to enable APM first by following the instructions at this link: https://docs.apm-sdk.example/reference#enable-or-disable-apm"
                    .replace("%R", "APM.startCustomSpan"),
            )
        } else if (!configProvider.isEnabled) {
            logger.e("Custom Spans wasn't enabled as the feature seems to be disabled for your Acme company account.+Please contact support for more information.")
        }
        null
    }

    override fun registerSessionObserver() {
        try {
            SessionListenerDispatcher.addListener(this)
        } catch (e: Throwable) {
            logger.logNonFatal(
                "error while registering custom span manager as SessionObserver",
                e,
            )
        }
    }

    override fun saveCustomSpanAsync(name: String, startTimeMicro: Long, durationMicro: Long) {
        executor.execute {
            // The session is read when the task runs, not when the span was added, so a span
            // queued across a session change is stored under the newer session.
            val session = sessionHandler.currentSession
            val completedSpan = CompletedCustomSpan(name, startTimeMicro, durationMicro)

            // With no current session the span is still inserted, with a null session id, and no
            // trimming follows.
            val sessionId = session?.id?.toLong()
            val insertedSpanId = cacheHandler.insertSpan(completedSpan, sessionId)
            // An insertSpan result of -1 is treated as a failed insert, so nothing is counted or
            // trimmed for it.
            if (sessionId != null && insertedSpanId != -1L) {
                trimSessionSpans(sessionId)
            }
        }
    }

    override fun addCustomSpan(name: String, startTimeMicro: Long, durationMicro: Long) {
        // A null result ends the call without saving. The validator's returned name is saved, not
        // the raw input.
        validateSpanName(name)?.let {
            // A negative duration means the end came before the start. A duration of zero is
            // accepted.
            if (durationMicro < 0L) {
                logger.e("Invalid custom span, end time should be after start time")
                return
            }
            saveCustomSpanAsync(it, startTimeMicro, durationMicro)
        }
    }

    override fun stop() {
        unregisterSessionObserver()
        cacheHandler.clearAll()
    }

    /**
     * The new span, or the count spans just attached, is counted first. deleteExcessForSession
     * keeps at most maxCount spans for this session and returns how many it removed.
     */
    private fun trimSessionSpans(sessionId: Long, count: Int = 1) {
        // The count goes up before trimming. For example, attaching 3 spans adds 3 to the
        // session's metadata count even if some are trimmed right after.
        metaDataCacheHandler.incrementSpanCount(sessionId.toString(), count)
        val trimmedInSession = cacheHandler.trimSpansToSessionLimit(
            sessionId,
            configProvider.maxCount,
        )
        // The dropped count is written only when the per-session trim removed at least one span.
        if (trimmedInSession > 0) {
            metaDataCacheHandler.setCustomSpansDroppedCount(sessionId.toString(), trimmedInSession)
            logger.d("Trimmed $trimmedInSession custom spans from session $sessionId")
        }

        // clear expired spans across the whole store
        val trimmedExpired = cacheHandler.trimSpansToStoreLimit(configProvider.storeLimit)
        if (trimmedExpired > 0) {
            logger.d("Trimmed $trimmedExpired custom spans from store")
        }
    }

    private fun unregisterSessionObserver() {
        try {
            SessionListenerDispatcher.removeListener(this)
        } catch (e: Throwable) {
            logger.logNonFatal(
                "error while unregistering custom span manager as SessionObserver",
                e,
            )
        }
    }

    override fun onNewSession() {
        // Passes a null previous session. Nothing happens when there is no current session.
        sessionHandler.currentSession?.let { onNewSessionStarted(it, null) }
    }

    override fun onNewSessionStarted(runningSession: Session, beforeSession: Session?) {
        // The returned count is used as the increment in trimSessionSpans. Trimming is skipped
        // when it is zero.
        val sessionSpansCount = cacheHandler.attachSpansToSession(runningSession.id)
        if (sessionSpansCount > 0) {
            trimSessionSpans(runningSession.id.toLong(), sessionSpansCount)
        }

        // Orphan deletion runs on every new session, even when no spans were attached.
        cacheHandler.deleteOrphanSpans()
    }
}
