/*
 * Checks the ways the SDK's prompt is invoked on the app's screen: a tap on the floating button, a
 * two- or three-finger left swipe on the window, and a shake of the accelerometer. It also checks
 * that cancel ends the invocation. startApp sets the invocation events and a callback counting
 * invocations before the session starts. openedPrompt then finds the prompt's intent among those
 * the app's activity started and builds it over the paused activity. Tests that close the prompt
 * themselves clear prompt, so leaveTheApp only unwinds a prompt that is still open, then tears
 * down the app and clears the callbacks the SDK settings keep between tests.
 */
package ai.belmetor.bug

import ai.belmetor.bug.invocation.invocationdialog.BelmetorDialogActivity
import ai.belmetor.bug.invocation.invocationdialog.PromptOption
import ai.belmetor.library.Belmetor
import ai.belmetor.library.OnSdkDismissCallback
import ai.belmetor.library.invocation.BelmetorInvocationEvent
import ai.belmetor.library.settings.SdkSettings
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.mellador.activity.MainActivity
import com.mellador.leaveApp
import com.mellador.startAppSession
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class InvocationPromptTest {
    /**
     * Counts calls to the invoked callback set in startApp; tests expect exactly 1 after one
     * invocation and 0 when none happened.
     */
    private val invoked = AtomicInteger()
    private lateinit var main: ActivityController<MainActivity>
    /**
     * Holds the prompt that openedPrompt built, or null when none is open; leaveTheApp and the
     * tests that close the prompt rely on this.
     */
    private var prompt: ActivityController<BelmetorDialogActivity>? = null

    /**
     * The app comes to the foreground with the host's invocation events set; its session starts
     * by itself and runs the invokers.
     */
    private fun startApp(vararg events: BelmetorInvocationEvent) {
        Belmetor.setInvocationEvents(*events)
        SdkSettings.getInstance().setInvokedCallback { invoked.incrementAndGet() }
        main = startAppSession()
    }

    @After
    fun leaveTheApp() {
        // An open prompt is finished and paused before the app's activity resumes, and is stopped
        // only after that, matching the order of Android's switch back.
        prompt?.get()?.finish()
        prompt?.pause()
        main.resume()
        prompt?.stop()?.destroy()
        main.pause().stop().destroy()
        leaveApp()
        SdkSettings.getInstance().clearInvocationEvents()
        SdkSettings.getInstance().setInvokedCallback(null)
        SdkSettings.getInstance().setDismissCallback(null)
    }

    /**
     * Polls read and idles the main looper before each try so posted work can run, then returns
     * the first non-null value. read always runs at least once, and after millis the method gives
     * null. With millis at 500 and 20 ms sleeps, that is about 25 tries.
     */
    private fun <T> until(millis: Long = 5_000, read: () -> T?): T? {
        val end = System.currentTimeMillis() + millis
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            read()?.let { return it }
            if (System.currentTimeMillis() > end) return null
            Thread.sleep(20)
        }
    }

    /** The prompt the app's activity was asked to start (the SDK's other screens, such as its welcome message, aside). */
    private fun promptIntent(millis: Long = 5_000): Intent? = until(millis) {
        // Each nextStartedActivity call takes one intent off the activity's queue, so intents for
        // other screens read before the prompt's are dropped.
        generateSequence { shadowOf(main.get()).nextStartedActivity }
            .firstOrNull { it.component?.className == BelmetorDialogActivity::class.java.name }
    }

    /** The prompt the SDK started over the app's activity, opened as Android would. */
    private fun openedPrompt(): BelmetorDialogActivity {
        // Throws if no prompt was started within promptIntent's 5 seconds.
        val intent = promptIntent()!!
        // Pausing the app's activity before building the prompt matches what Android does to the
        // covered screen; idle then runs what the prompt posted during setup.
        main.pause()
        prompt = Robolectric.buildActivity(BelmetorDialogActivity::class.java, intent).setup()
        shadowOf(Looper.getMainLooper()).idle()
        return prompt!!.get()
    }

    private fun optionTitles(prompt: BelmetorDialogActivity): List<String> {
        val list = prompt.findViewById<ListView>(R.id.instabug_prompt_options_list_view)!!
        // Titles come in adapter order, and the tests compare them as an ordered list.
        return (0 until list.adapter.count).map { (list.adapter.getItem(it) as PromptOption).title }
    }

    /**
     * Waits up to 5 seconds for the button in the app's window, so a null here means it stayed
     * off.
     */
    private fun floatingButton(): View? = until { main.get().window.decorView.findViewById(R.id.instabug_floating_button) }

    @Test
    fun tappingTheFloatingButtonOpensThePromptWithTheReportTypes() {
        startApp(BelmetorInvocationEvent.FLOATING_BUTTON)
        floatingButton()!!.performClick()

        val prompt = openedPrompt()
        assertEquals("How can we help?", prompt.findViewById<TextView>(R.id.instabug_fragment_title)!!.text.toString())
        assertEquals(listOf("Report a bug", "Suggest an improvement", "Ask a question"), optionTitles(prompt))
        // One tap counts as one invocation, and a screenshot was taken for the bug being prepared.
        assertEquals(1, invoked.get())
        assertNotNull(SdkStateManager.getInstance().currentBugInfo?.screenshotUrl)
    }

    @Test
    fun cancelClosesThePromptAndEndsTheInvocation() {
        val dismissed = mutableListOf<String>()
        SdkSettings.getInstance().setDismissCallback(object : OnSdkDismissCallback {
            override fun onSdkDismissed() {}

            override fun call(dismissType: String, reportType: String) {
                // Records each dismissal as the dismiss type and the report type joined by a
                // space.
                dismissed += "$dismissType $reportType"
            }
        })
        startApp(BelmetorInvocationEvent.FLOATING_BUTTON)
        floatingButton()!!.performClick()
        val prompt = openedPrompt()
        // The floating button leaves the window while the prompt shows.
        assertNull(main.get().window.decorView.findViewById(R.id.instabug_floating_button))

        prompt.findViewById<View>(R.id.instabug_prompt_cancel_btn)!!.performClick()
        assertTrue(prompt.isFinishing)
        // The test runs the prompt's closing lifecycle itself and clears prompt so that
        // leaveTheApp does not run it again.
        this.prompt!!.pause()
        main.resume()
        this.prompt!!.stop().destroy()
        this.prompt = null

        // Cancel reports the dismiss type cancel with the bug report type, drops the bug in
        // progress and brings the button back.
        assertEquals(listOf("cancel bug"), dismissed)
        assertNull(SdkStateManager.getInstance().bug)
        assertNotNull(floatingButton())
    }

    /** A swipe to the left on the activity's window with the given number of fingers. */
    private fun swipeLeft(fingers: Int) {
        val decor = main.get().window.decorView
        val start = SystemClock.uptimeMillis()
        // Builds an event with pointer ids 0 to pointers minus 1, all at the given x and 100 px
        // apart from y 400 (400, 500, 600 for three). Every event shares the gesture's down time,
        // and its time is counted from it.
        fun event(time: Long, action: Int, pointers: Int, x: Float): MotionEvent {
            val ids = Array(pointers) { i -> MotionEvent.PointerProperties().apply { id = i; toolType = MotionEvent.TOOL_TYPE_FINGER } }
            val coords = Array(pointers) { i -> MotionEvent.PointerCoords().apply { this.x = x; y = 400f + 100 * i } }
            return MotionEvent.obtain(start, start + time, action, pointers, ids, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
        }
        // Puts the pointer index into the action's index bits, which ACTION_POINTER_DOWN and
        // ACTION_POINTER_UP need.
        fun pointer(action: Int, index: Int) = action or (index shl MotionEvent.ACTION_POINTER_INDEX_SHIFT)
        // For 3 fingers the gesture runs as follows: first finger down at 0 ms, second and third
        // down at 1 and 2 ms. All fingers then move to x 480, 360 and 240 at 10, 20 and 30 ms.
        // Fingers 3 and 2 lift at 38 and 39 ms at x 200, and the last lifts at 40 ms, for 400 px
        // of leftward travel.
        decor.dispatchTouchEvent(event(0, MotionEvent.ACTION_DOWN, 1, 600f))
        for (i in 1 until fingers) decor.dispatchTouchEvent(event(i.toLong(), pointer(MotionEvent.ACTION_POINTER_DOWN, i), i + 1, 600f))
        for (step in 1..3) decor.dispatchTouchEvent(event(10L * step, MotionEvent.ACTION_MOVE, fingers, 600f - 120 * step))
        // Fingers lift from the highest index down, and each up event still counts the finger that
        // lifts.
        for (i in fingers - 1 downTo 1) decor.dispatchTouchEvent(event(40L - i, pointer(MotionEvent.ACTION_POINTER_UP, i), i + 1, 200f))
        decor.dispatchTouchEvent(event(40, MotionEvent.ACTION_UP, 1, 200f))
    }

    @Test
    fun aThreeFingerSwipeOnTheWindowOpensThePrompt() {
        startApp(BelmetorInvocationEvent.THREE_FINGER_SWIPE_LEFT)
        // Idling first lets the session attach its invokers before the touches arrive.
        shadowOf(Looper.getMainLooper()).idle()
        swipeLeft(3)

        assertEquals(listOf("Report a bug", "Suggest an improvement", "Ask a question"), optionTitles(openedPrompt()))
        assertEquals(1, invoked.get())
    }

    @Test
    fun aTwoFingerSwipeOnTheWindowOpensThePrompt() {
        // The shake invoker, listed first, gets each touch too.
        startApp(BelmetorInvocationEvent.SHAKE, BelmetorInvocationEvent.TWO_FINGER_SWIPE_LEFT)
        shadowOf(Looper.getMainLooper()).idle()
        swipeLeft(2)

        assertEquals(listOf("Report a bug", "Suggest an improvement", "Ask a question"), optionTitles(openedPrompt()))
    }

    @Test
    fun aSwipeWithTooFewFingersDoesNotInvoke() {
        startApp(BelmetorInvocationEvent.THREE_FINGER_SWIPE_LEFT)
        shadowOf(Looper.getMainLooper()).idle()
        swipeLeft(2)

        // A short 500 ms wait is enough to show that nothing started, since the two-finger swipe
        // does not meet the three-finger event.
        assertNull(promptIntent(millis = 500))
        assertEquals(0, invoked.get())
    }

    @Test
    fun shakingTheDeviceOpensThePromptOnTheAppsScreensOnlyAndAWeakMovementDoesNot() {
        // Robolectric's sensor manager has no accelerometer until one is added here.
        val sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java))
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER).also(sensors::addSensor)
        main = startAppSession()
        fun move(x: Float) {
            // Each movement is a new shake: later than the last one's readings.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            // Each reading is the given x, 2 on y and 9.8 on z. By the asserts below, x of 4 does
            // not invoke and x of 30 does.
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(x, 2f, 9.8f)).build())
        }
        move(4f)
        assertNull(promptIntent(millis = 500))

        move(30f)
        val prompt = openedPrompt()
        assertEquals(listOf("Report a bug", "Suggest an improvement", "Ask a question"), optionTitles(prompt))
        // A shake while the prompt is showing starts no second prompt.
        move(30f)
        assertNull(promptIntent(millis = 500))

        prompt.findViewById<View>(R.id.instabug_prompt_cancel_btn)!!.performClick()
        this.prompt!!.pause()
        main.resume()
        this.prompt!!.stop().destroy()
        this.prompt = null
        // Back on the app's screen after cancel, a shake invokes again.
        move(30f)
        assertNotNull(promptIntent())
    }
}
