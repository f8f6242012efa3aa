package ai.belmetor.library.sessioncontroller

import ai.belmetor.library.BelmetorSdk
import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import ai.belmetor.library.model.v3Session.SessionEvent
import ai.belmetor.library.sessionV3.manager.SessionV3Manager
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.threading.PoolProvider
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Internal singleton controller to expose session lifecycle APIs
 */
internal object SessionLifecycleManager {
    /** Internal callback from SDK to report session's start and stop events */
    @Volatile
    private var lifecycleCallback: BelmetorSessionLifecycleCallback? = null

    @Volatile
    private var sessionStartPending: Boolean = false

    @Volatile
    private var v3StartReceived: Boolean = false
    
    @Volatile
    private var sessionEndPending: Boolean = false

    @Volatile
    private var v3EndReceived: Boolean = false

    /**
     * Fair lock so queued core events are handled in arrival order; the pending and received flags
     * are only changed while it is held.
     */
    private val eventLock = ReentrantLock(true) // Fairness to ensure sequence order
    
    /**
     * Log error message
     */
    private fun logError(msg: String) = BelmetorSDKLogger.e("BELMETOR-Core", msg)

    private fun getSdkInstance(): BelmetorSdk = BelmetorSdk.getInstance()

    private fun getSessionV3Manager(): SessionV3Manager = SessionV3Manager

    private fun getSettings(): SessionController = SessionControllerProvider.getController()

    /**
     * Handles core session events while manual session control is enabled
     */
    @JvmStatic
    fun onCoreEvent(coreEvent: IBGSdkCoreEvent) {
        // With manual control off, events are dropped and no flag is changed, so a stale half-pair
        // can remain if the setting is switched later.
        if (!isManualSessionControlEnabled()) return

        eventLock.withLock { handleCoreEvent(coreEvent) }
    }

    private fun handleCoreEvent(event: IBGSdkCoreEvent) = when(event) {
        IBGSdkCoreEvent.Session.SessionStarted -> onSessionStarted()
        is IBGSdkCoreEvent.V3Session.V3SessionStarted -> onV3SessionStarted()
        IBGSdkCoreEvent.Session.SessionFinished -> onSessionFinished()
        IBGSdkCoreEvent.V3Session.V3SessionFinished -> onV3SessionFinished()
        else -> {}
    }

    /**
     * When V3 sessions are enabled, the start callback fires only after both the classic start and
     * the V3 start have arrived, whichever comes second. Otherwise the classic start alone is
     * enough.
     */
    private fun onSessionStarted() {
        if (!isV3SessionEnabled() || v3StartReceived) {
            startSession()
        } else {
            // wait for v3 session to start
            sessionStartPending = true
        }
    }

    private fun onV3SessionStarted() {
        if (sessionStartPending) {
            startSession()
        } else {
            // set for waiting for the session to start
            v3StartReceived = true
        }
    }

    /**
     * Same pairing as the start events: with V3 enabled, the stop callback waits for both the
     * classic finish and the V3 finish.
     */
    private fun onSessionFinished() {
        if (!isV3SessionEnabled() || v3EndReceived) {
            stopSession()
        } else {
            // wait for v3 session to end
            sessionEndPending = true
        }
    }

    private fun onV3SessionFinished() {
        if (sessionEndPending) {
            stopSession()
        } else {
            // set for waiting for the session to end
            v3EndReceived = true
        }
    }

    private fun isV3SessionEnabled(): Boolean {
        return InstabugCore.isV3SessionEnabled()
    }

    /**
     * Clears both start flags so the next start pair is matched from scratch.
     */
    private fun startSession() {
        sessionStartPending = false
        v3StartReceived = false

        postSessionStartCallback()
    }

    /**
     * Clears both end flags so the next end pair is matched from scratch.
     */
    private fun stopSession() {
        sessionEndPending = false
        v3EndReceived = false

        postSessionStopCallback()
    }

    /**
     * Posts a session start event to the main thread.
     *
     * This method used to post [BelmetorSessionLifecycleCallback.onSessionStart] to the main thread.
     */
    private fun postSessionStartCallback() {
        // The callback is read when the event is posted. If none is set, the event is dropped and
        // not replayed later.
        lifecycleCallback?.let {
            PoolProvider.postMainThreadTask {
                // Exceptions thrown by the client callback are logged and kept from reaching the
                // main thread.
                try {
                    it.onSessionStart()
                } catch (e: Throwable) {
                    BelmetorSDKLogger.e("BELMETOR-Core", "Exception occurred while running BelmetorSessionLifecycleCallback#onSessionStart().", e)
                }
            }
        }
    }

    /**
     * Posts a session stop event to the main thread.
     *
     * This method used to post [BelmetorSessionLifecycleCallback.onSessionStop] to the main thread.
     */
    private fun postSessionStopCallback() {
        lifecycleCallback?.let {
            PoolProvider.postMainThreadTask {
                try {
                    it.onSessionStop()
                } catch (e: Throwable) {
                    BelmetorSDKLogger.e("BELMETOR-Core", "Exception occurred while running BelmetorSessionLifecycleCallback#onSessionStop().", e)
                }
            }
        }
    }

    /**
     * Check the setting if the client to control manual session
     *
     * @return isEnabled
     */
    @JvmStatic
    fun isManualSessionControlEnabled(): Boolean = getSettings().isRecording

    /**
     * Set internal callback from SDK to report session's start and stop events
     */
    @JvmStatic
    fun setLifecycleCallback(callback: BelmetorSessionLifecycleCallback?) {
        lifecycleCallback = callback
    }

    /**
     * Method to start a manual session
     */
    @JvmStatic
    fun startManualSession() {
        if (!isManualSessionControlEnabled()) {
            logError("Manual session control feature is disabled, start a new session call is ignored!")
            return
        }
        if (InstabugCore.getRunningSession() != null) {
            logError("Current session must end before starting a new one, start a new session call is ignored!")
            return
        }
        // The classic start and the V3 start event each produce a core event, and the pairing
        // logic above joins them into one onSessionStart.
        getSdkInstance().startSession(true)
        getSessionV3Manager().onSessionEvent(SessionEvent.StartEvent(manual = true))
    }

    /**
     * Method to end a manual session
     */
    @JvmStatic
    fun endManualSession() {
        if (!isManualSessionControlEnabled()) {
            logError("Manual session control feature is disabled, end a session call is ignored!")
            return
        }
        if (InstabugCore.getRunningSession() == null) {
            logError("There is no running session to end, end a session call is ignored!")
            return
        }
        // Ends both the classic session and the V3 session, so onCoreEvent receives both finish
        // events for pairing.
        getSdkInstance().endSession()
        getSessionV3Manager().onSessionEvent(SessionEvent.StopEvent())
    }
}
