/*
 * Robolectric test that the app's screen and a tap on a button become user steps in the session
 * tracker. The test replaces MainActivity's content with a labelled button and checks that the SDK
 * reports MainActivity as the current view. It then sends a down and an up touch at the button
 * through the window callback and polls the tracker until a TAP step arrives.
 */
package ai.belmetor.library.tracking

import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.model.UserStep
import ai.belmetor.library.sessionreplay.di.SessionReplayLocator
import android.os.Looper
import android.view.MotionEvent
import android.widget.Button
import android.widget.FrameLayout
import com.mellador.MainApplication
import com.mellador.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UserStepsFromTheStartTest {

    /**
     * Idles the main looper before each read so posted work runs, and returns after 5 seconds even
     * when nothing matches.
     */
    private fun stepsUntil(found: (List<UserStep>) -> Boolean): List<UserStep> {
        val deadline = System.currentTimeMillis() + 5_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            val steps = SessionReplayLocator.sessionTracker.getSteps()
            if (found(steps) || System.currentTimeMillis() > deadline) return steps
            Thread.sleep(20)
        }
    }

    @Test
    fun theAppsScreenAndATapOnItBecomeUserSteps() {
        RuntimeEnvironment.getApplication() as MainApplication
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val button = Button(activity).apply { text = "Pay"; setOnClickListener { } }
        activity.setContentView(FrameLayout(activity).apply { addView(button, FrameLayout.LayoutParams(300, 150)) })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MainActivity::class.java.name, InstabugCore.getCurrentView())

        // getLocationInWindow gives the button's top-left corner, and adding 20 puts the touch
        // inside the 300 by 150 button.
        val at = IntArray(2).also { button.getLocationInWindow(it) }
        val x = at[0] + 20f
        val y = at[1] + 20f
        // A down at time 0 and an up at 50 ms on the same point form one tap.
        activity.window.callback.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        activity.window.callback.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0))

        val steps = stepsUntil { s -> s.any { it.type == "TAP" } }
        assertTrue(steps.any { it.type == "ACTIVITY_RESUMED" && it.message == "MainActivity was resumed" })
        // The TAP message must contain the button's text, Pay.
        assertTrue(steps.map { it.type }.toString(), steps.any { it.type == "TAP" && it.message.orEmpty().contains("Pay") })
    }
}
