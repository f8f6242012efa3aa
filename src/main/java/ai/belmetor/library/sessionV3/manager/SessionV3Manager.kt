package ai.belmetor.library.sessionV3.manager

import ai.belmetor.library.core.eventbus.coreeventbus.IBGCoreEventPublisher
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import ai.belmetor.library.model.common.Session
import ai.belmetor.library.model.v3Session.IBGInMemorySession
import ai.belmetor.library.model.v3Session.IBGSession
import ai.belmetor.library.model.v3Session.IBGSessionMapper
import ai.belmetor.library.model.v3Session.SessionEvent
import ai.belmetor.library.model.v3Session.StartTime
import ai.belmetor.library.model.v3Session.SyncStatus
import ai.belmetor.library.sessionV3.di.SessionDependencies
import ai.belmetor.library.sessionV3.sync.SessionBatchingFilter
import ai.belmetor.library.sessionV3.sync.SessionSyncManager

/**
 * Runs the v3 sessions on the session events: a start opens a session (or brings a session that
 * started in the background to the foreground), an end or a stop finishes it, stores it for sync
 * and syncs the finished sessions. An end that asks for it opens the next session at once (in the
 * background when the app is there). Every
 * change is written to the session cache and announced on the core event bus.
 */
internal object SessionV3Manager {
    val instance: SessionV3Manager get() = this

    @Volatile
    private var session: IBGSession? = null

    @Volatile
    private var startingSessionId: String? = null

    val currentSession: IBGSession? get() = session

    fun currentSession(): IBGSession? = session

    /** The id of the running session, also while it is being opened. */
    fun currentSessionId(): String? = startingSessionId ?: session?.id

    fun dispatch(event: SessionEvent) = onEvent(event)

    fun onSessionEvent(event: SessionEvent) = onEvent(event)

    @Synchronized
    fun onEvent(event: SessionEvent) {
        if (!SessionDependencies.sessionConfigurations().isSessionEnabled()) return
        when (event) {
            is SessionEvent.StartEvent -> onStart(event)
            is SessionEvent.EndEvent -> {
                // A session opened in the background after a stop is that stop's new session:
                // only an end that asks for no new session finishes it.
                val backgroundSession = session?.startTime?.isBackground() == true
                if (event.startNewSessionAfterStop && backgroundSession) return
                finish(event)
                if (event.startNewSessionAfterStop) onStart(SessionEvent.StartEvent())
            }
            is SessionEvent.StopEvent -> finish(event)
            is SessionEvent.RatingDialogReadyEvent -> session?.let {
                update(it.copy(ratingDialogDetection = event.ratingDialogData.toDetection(it.ratingDialogDetection)))
            }
        }
    }

    /**
     * The sessions a previous launch left running are finished as they were stored, and synced.
     */
    @Synchronized
    fun init() {
        val cache = SessionDependencies.getSessionCacheManager()
        cache.querySessionsByStatus(SyncStatus.RUNNING)
            .filter { it.id != session?.id }
            .forEach { cache.updateSession(it.copy(syncStatus = SyncStatus.OFFLINE)) }
        sync()
    }

    private fun onStart(event: SessionEvent.StartEvent) {
        val running = session
        if (running == null) {
            open(event)
        } else if (running.startTime.isBackground() && event.appInForeground) {
            val foregroundStart = StartTime.fromSessionEvent(event)
            if (!foregroundStart.isBackground()) {
                update(running.withStartTime(foregroundStart))
                IBGCoreEventPublisher.post(IBGSessionMapper.getAsForegroundStartEvent(session!!))
            }
        }
    }

    private fun open(event: SessionEvent.StartEvent) {
        val inMemorySession = IBGInMemorySession.create(event)
        startingSessionId = inMemorySession.id
        try {
            val created = IBGSession.fromInMemorySession(inMemorySession)
            val serial = SessionDependencies.getSessionCacheManager().insertSession(created)
            val opened = created.copy(serial = serial)
            session = opened
            if (serial != -1L) SessionDependencies.featuresFlagsCache().saveFeaturesFlags(serial)
            IBGCoreEventPublisher.post(IBGSdkCoreEvent.V3Session.V3SessionStarted(opened.asCoreSession()))
            if (!opened.startTime.isBackground()) {
                IBGCoreEventPublisher.post(IBGSessionMapper.getAsForegroundStartEvent(opened))
            }
        } finally {
            startingSessionId = null
        }
    }

    private fun finish(event: SessionEvent) {
        val running = session ?: return
        SessionDependencies.getSessionCacheManager().updateSession(running.finishWith(event))
        session = null
        IBGCoreEventPublisher.post(IBGSdkCoreEvent.V3Session.V3SessionFinished)
        sync()
    }

    private fun update(updated: IBGSession) {
        session = updated
        SessionDependencies.getSessionCacheManager().updateSession(updated)
    }

    private fun sync() = SessionSyncManager.sync(SYNC_ALL)

    private fun IBGSession.asCoreSession(): Session = Session { id }

    private val SYNC_ALL = SessionBatchingFilter { it }
}
