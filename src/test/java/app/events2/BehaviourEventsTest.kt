/*
 * Drives the SDK the app started and checks which JSON events reach the test backend: a startup
 * burst, a screen and a referrer event when an activity resumes with a VIEW intent, a gesture
 * event for a tap, and connectivity events for a loss and a return. The SDK and its backend
 * outlive single tests, so each test notes how many requests the backend already holds and reads
 * only later ones. Waiting is done by polling while the main looper advances.
 */
package app.events2

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
import com.mellador.TestMainApplication
import com.mellador.activity.MainActivity
import com.mellador.startReactApp
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The SDK starts once per process, on the first test's application; each test re-runs, on its own application, the
 * part of that start it checks (the plugin or receiver the start builds), then looks at what reached the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class BehaviourEventsTest {
    /**
     * Read on each access, because Robolectric gives each test a new application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val received get() = TestMainApplication.sdkBackend.received

    /**
     * Polls for up to 15 seconds, running 100 ms of main-looper work and sleeping 20 ms between
     * checks. It returns quietly on timeout, so each test asserts afterwards.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
    }

    /**
     * Bodies that do not parse as JSON objects are dropped instead of throwing. The from index
     * therefore counts requests, not events.
     */
    private fun events(from: Int) = received.drop(from).mapNotNull { runCatching { JSONObject(it.body) }.getOrNull() }

    private fun types(from: Int) = events(from).map { it.optString("type") }

    /** The SDK the app's start began, once ready, with the configuration fetched from the server published again. */
    private fun activeSdk(): SdkClient {
        startReactApp()
        val client = SdkClient.INSTANCE
        // The client must report a valid state and the shared state flow must read ACTIVE before
        // its plugins or configuration are used.
        waitFor { client.validateState(false) && SdkStateHolder.stateFlow().value == ServiceState.ACTIVE }
        RuntimeConfiguration.holder.set(client.remoteConfig!!)
        return client
    }

    @Test
    fun theStartupBurstThenAScreenAndItsReferrerOnResumeReachTheServer() {
        val client = activeSdk()
        val before = received.size
        // The plugin map is keyed by class. Each !! fails the test if the client built no plugins
        // or no GestureCollector.
        client.dataPlugins!!.lazyValue.value[GestureCollector::class.java]!!.start()
        val burst = listOf("deviceInfo", "startup", "launch", "init", "context", "environment", "settings", "status", "profile", "state", "snapshot")
        waitFor { types(before).containsAll(burst) }
        // The received types are passed as the message, so a failure shows what did arrive.
        assertTrue(types(before).toString(), types(before).containsAll(burst))

        val resumed = received.size
        // setup takes the activity through resume. The test expects a screen event carrying the
        // activity's class name and a referrer event carrying the intent's URI.
        Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("https://mellador.example/order/42"))).setup()
        waitFor { types(resumed).containsAll(listOf("screen", "referrer")) }
        val screen = events(resumed).first { it.optString("type") == "screen" }.getJSONObject("data")
        assertEquals(MainActivity::class.java.name, screen.getString("className"))
        val referrer = events(resumed).first { it.optString("type") == "referrer" }.getJSONObject("data")
        assertEquals("https://mellador.example/order/42", referrer.getString("uri"))
    }

    @Test
    fun aTapOnTheMainActivityIsSentAsAGestureEvent() {
        activeSdk()
        GestureTrackerFactory.create(app)!!.start()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Draining the main looper first means requests caused by the activity setup are already
        // counted in before.
        ShadowLooper.idleMainLooper()
        val before = received.size
        val down = SystemClock.uptimeMillis()
        // Builds a single-finger touchscreen event at (40, 40) that shares one down time. A DOWN
        // followed by an UP 50 ms later is expected to arrive as gesture type 0.
        fun touch(action: Int, time: Long) = MotionEvent.obtain(
            down, time, action, 1,
            arrayOf(MotionEvent.PointerProperties().apply { id = 0; toolType = MotionEvent.TOOL_TYPE_FINGER }),
            arrayOf(MotionEvent.PointerCoords().apply { x = 40f; y = 40f; pressure = 1f; size = 1f }),
            0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0,
        )
        activity.window.decorView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, down))
        activity.window.decorView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, down + 50))
        waitFor { types(before).contains("motionGesture") }
        val gestures = events(before).first { it.optString("type") == "motionGesture" }.getJSONObject("data").getJSONArray("gestures")
        assertEquals(0, gestures.getJSONObject(0).getInt("gestureType"))
        assertEquals(InputDevice.SOURCE_TOUCHSCREEN, gestures.getJSONObject(0).getInt("source"))
    }

    @Test
    fun connectivityLossAndReturnAreSentAsEvents() {
        activeSdk()
        // Registered by hand on this test's application, because the SDK's own receiver belongs to
        // the application it first started on.
        app.registerReceiver(ConnectivityReceiver(), ConnectivityReceiver.connectivityFilter, Context.RECEIVER_EXPORTED)
        val manager = app.getSystemService(ConnectivityManager::class.java)!!
        val network = manager.activeNetworkInfo
        val before = received.size
        // A null active network makes the broadcast report a loss. The saved network info is
        // restored afterwards to report the return.
        shadowOf(manager).setActiveNetworkInfo(null)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        waitFor { types(before).contains("connectivity") }
        shadowOf(manager).setActiveNetworkInfo(network)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        fun connected() = events(before).filter { it.optString("type") == "connectivity" }.map { it.getJSONObject("data").getBoolean("connected") }
        waitFor { connected().contains(true) }
        // distinct keeps first occurrences in order, so this passes only if a false was reported
        // before any true and no other value appeared.
        assertEquals(listOf(false, true), connected().distinct())
    }
}
