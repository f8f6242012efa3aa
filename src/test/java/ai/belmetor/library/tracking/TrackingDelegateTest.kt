/*
 * Robolectric test that the tracking delegate follows MainActivity through its lifecycle. While
 * the activity is running it is both the current and the target activity, and one started activity
 * is counted. After teardown the count is zero and the current activity is cleared. A subscriber
 * on the current activity lifecycle bus records every event, and the events must arrive as the six
 * lifecycle stages in order.
 */
package ai.belmetor.library.tracking

import ai.belmetor.library.core.eventbus.CurrentActivityLifeCycleEventBus
import ai.belmetor.library.core.eventbus.eventpublisher.Subscriber
import com.mellador.MainApplication
import com.mellador.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TrackingDelegateTest {

    @Test
    fun theSdkFollowsTheAppsActivitiesFromTheStart() {
        RuntimeEnvironment.getApplication() as MainApplication
        val events = mutableListOf<ActivityLifeCycleEvent>()
        val subscription = CurrentActivityLifeCycleEventBus.subscribe(Subscriber { events += it })
        val delegate = BelmetorInternalTrackingDelegate.getInstance()

        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertSame(controller.get(), delegate.currentActivity)
        assertSame(controller.get(), delegate.targetActivity)
        assertEquals(1, delegate.startedActivitiesNumber)
        // ActivityStartCounter keeps its own count, which must agree with the delegate's.
        assertEquals(1, ActivityStartCounter.getCount())

        controller.pause().stop().destroy()
        // The subscription is disposed only after destroy, so the paused, stopped and destroyed
        // events are still captured.
        subscription.dispose()
        assertEquals(0, delegate.startedActivitiesNumber)
        assertNull(delegate.currentActivity)
        assertEquals(
            listOf(
                ActivityLifeCycleEvent.CREATED, ActivityLifeCycleEvent.STARTED, ActivityLifeCycleEvent.RESUMED,
                ActivityLifeCycleEvent.PAUSED, ActivityLifeCycleEvent.STOPPED, ActivityLifeCycleEvent.DESTROYED,
            ),
            events,
        )
    }
}
