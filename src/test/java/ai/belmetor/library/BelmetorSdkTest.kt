/*
 * Checks the SDK's session rules through the core event bus and the session state bus. A second
 * start while a session runs adds nothing, and backgrounding ends a session opened with
 * startSession() but not one opened with startSession(true). A repeated endSession ends it only
 * once. Both buses are recorded from the start, so the four-item expected lists prove there are no
 * extra starts or finishes.
 */
package ai.belmetor.library

import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.core.eventbus.SessionStateEventBus
import ai.belmetor.library.core.eventbus.coreeventbus.IBGCoreEventSubscriber
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import ai.belmetor.library.core.eventbus.eventpublisher.Subscriber
import ai.belmetor.library.model.session.SessionState
import com.mellador.leaveApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BelmetorSdkTest {

    @Test
    fun oneSessionAtATimeAndBackgroundingEndsOnlyAnAutomaticOne() {
        // Earlier tests leave the app in the foreground, with its session running.
        leaveApp()
        val events = mutableListOf<IBGSdkCoreEvent>()
        val subscription = IBGCoreEventSubscriber.subscribe(Subscriber { events.add(it) })
        val states = mutableListOf<SessionState>()
        val stateSubscription = SessionStateEventBus.getInstance().subscribe { states.add(it) }
        val sdk = BelmetorSdk.getInstance()

        sdk.startSession()
        // A session is already running, so this call emits no second start.
        sdk.startSession(true)
        assertNotNull(InstabugCore.getRunningSession())
        sdk.onAppBackgrounded()
        assertNull(InstabugCore.getRunningSession())

        // A session begun with true survives backgrounding and stays running until endSession.
        sdk.startSession(true)
        sdk.onAppBackgrounded()
        assertNotNull(InstabugCore.getRunningSession())
        sdk.endSession()
        // The second end finds no running session and emits nothing.
        sdk.endSession()
        subscription.dispose()
        stateSubscription.dispose()

        val started = IBGSdkCoreEvent.Session.SessionStarted
        val finished = IBGSdkCoreEvent.Session.SessionFinished
        assertEquals(listOf(started, finished, started, finished), events)
        assertEquals(listOf(SessionState.START, SessionState.FINISH, SessionState.START, SessionState.FINISH), states)
    }
}
