/*
 * Robolectric test that a screen-off broadcast ends the SDK's running session and publishes a
 * background app state event. It subscribes to the app state bus before the activity starts, so
 * the event is captured. It then keeps sending the broadcast and idling the main looper until the
 * session is gone or 5 seconds pass.
 */
package ai.belmetor.library.tracking

import ai.belmetor.library.BelmetorSdk
import ai.belmetor.library.core.eventbus.AppStateEvent
import ai.belmetor.library.core.eventbus.AppStateEventBus
import android.content.Intent
import android.os.Looper
import com.mellador.MainApplication
import com.mellador.activity.MainActivity
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScreenOffTest {

    @Test
    fun theScreenGoingOffEndsTheRunningSession() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        val events = mutableListOf<AppStateEvent>()
        val subscription = AppStateEventBus.subscribe { events += it }
        Robolectric.buildActivity(MainActivity::class.java).setup()
        BelmetorSdk.getInstance().startSession(false)

        val deadline = System.currentTimeMillis() + 5_000
        // Sending the broadcast on every round keeps the test from depending on when the SDK
        // starts listening.
        while (BelmetorSdk.getInstance().runningSession != null && System.currentTimeMillis() < deadline) {
            app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        // Disposing before the asserts stops further events from being added while the list is
        // read.
        subscription.dispose()

        assertNull(BelmetorSdk.getInstance().runningSession)
        assertTrue(events.any { it is AppStateEvent.BackgroundAppStateEvent })
    }
}
