/*
 * Ties screen-off detection to the session lifecycle. When the SCREEN_OFF_MONITOR feature is
 * enabled, postScreenOffCheck starts the monitor with a task. On screen off, that task marks the
 * app as backgrounded, ends the current session and emits a background event on an IO thread.
 * Monitoring stops once the session state reaches FINISH.
 */
package ai.belmetor.library.tracking

import ai.belmetor.library.Feature
import ai.belmetor.library.Belmetor
import ai.belmetor.library.BelmetorSdk
import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.core.eventbus.AppStateEvent
import ai.belmetor.library.core.eventbus.AppStateEventBus
import ai.belmetor.library.core.eventbus.SessionStateEventBus
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator
import ai.belmetor.library.model.session.SessionState
import ai.belmetor.library.model.v3Session.SessionEvent
import ai.belmetor.library.sessionV3.manager.SessionV3Manager
import ai.belmetor.library.util.threading.PoolProvider
import android.app.Application

class SessionMonitor {
    /**
     * Null when no application context is available, and then every monitor call here does
     * nothing. The context is cast to Application.
     */
    private val monitor: ScreenOffMonitor? by lazy {
        Belmetor.getApplicationContext()
            ?.let { CoreServiceLocator.getScreenOffEventMonitor(it as Application) }
    }

    // Runs when the screen goes off: reports the app as backgrounded and ends the current session.
    private val task: ScreenOffTask by lazy {
        ScreenOffTask {
            val event = AppStateEvent.BackgroundAppStateEvent()
            PoolProvider.postIOTask {
                // The background callback, the session end event and the bus emission run in this
                // order on one IO task.
                BelmetorSdk.getInstance().onAppBackgrounded()
                SessionV3Manager.onEvent(SessionEvent.EndEvent())
                AppStateEventBus.emit(event)
            }
        }
    }

    init {
        // Each SessionMonitor registers its own subscriber when it is constructed.
        SessionStateEventBus.getInstance().subscribe { state ->
            if (state == SessionState.FINISH) {
                monitor?.stopMonitoring()
            }
        }
    }

    fun postScreenOffCheck() {
        // The feature check runs on the IO thread, and every call passes the same lazily built
        // task.
        PoolProvider.postIOTask {
            if (InstabugCore.getFeatureState("SCREEN_OFF_MONITOR") == Feature.State.ENABLED) {
                monitor?.startMonitoring(task)
            }
        }
    }
}
