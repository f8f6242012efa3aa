/*
 * Runs auto screen recording from a session started with swipe invocation. Turning recording on
 * shows the recording controls and stops the invokers. The record button starts
 * ScreenRecordingService, and stopping the recording brings the invokers back.
 * ScreenRecordingEventBus events are collected into events from before recording is turned on, and
 * idleFor advances Robolectric's main looper clock to drive the timer. tapRecord must follow
 * turnRecordingOn, which sets session and subscription for the After method to undo.
 */
package ai.belmetor.bug

import ai.belmetor.bug.internal.video.ScreenRecordingService
import ai.belmetor.bug.invocation.InvocationManager
import ai.belmetor.bug.view.floatingactionbutton.MuteFloatingButton
import ai.belmetor.bug.view.floatingactionbutton.RecordingFloatingButton
import ai.belmetor.bug.view.actionList.service.ReportCategoriesJob
import ai.belmetor.bug.view.floatingactionbutton.StopFloatingButton
import ai.belmetor.library.Belmetor
import ai.belmetor.library.core.eventbus.ScreenRecordingEventBus
import ai.belmetor.library.internal.video.ScreenRecordingEvent
import ai.belmetor.library.invocation.BelmetorInvocationEvent
import ai.belmetor.library.settings.SdkSettings
import android.Manifest
import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.mellador.activity.MainActivity
import com.mellador.leaveApp
import com.mellador.startAppSession
import io.reactivex.rxjava3.disposables.Disposable
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.android.controller.ServiceController

@RunWith(RobolectricTestRunner::class)
class AutoScreenRecordingTest {
    /**
     * Every event the bus emits during a test, in order.
     */
    private val events = mutableListOf<ScreenRecordingEvent>()
    private var subscription: Disposable? = null
    private lateinit var session: ActivityController<MainActivity>

    @After
    fun leaveAsFound() {
        Belmetor.setAutoScreenRecordingEnabled(false)
        subscription?.dispose()
        leaveApp()
        // The session start asked for the report categories; the next session may ask again at once.
        ReportCategoriesJob.getInstance().invalidateCategories()
        SdkSettings.getInstance().clearInvocationEvents()
        // Undoes the grant made by the first test, so later tests start without microphone
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO)
    }

    /**
     * Moves the main looper's clock ahead by millis and runs whatever falls due; idleFor(0) only
     * runs tasks that are already due.
     */
    private fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Depth-first search that checks root itself first and returns the first match, or null if
     * nothing in the tree is of type.
     */
    private fun <T : View> find(root: View, type: Class<T>): T? = when {
        type.isInstance(root) -> type.cast(root)
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), type) }
        else -> null
    }

    private fun invokersRunning(): Boolean = InvocationManager.getInstance().getInvokers().isNotEmpty()

    /**
     * The app runs a session with swipe invocation, and the host turns auto screen recording on.
     */
    private fun turnRecordingOn(): Activity {
        Belmetor.setInvocationEvents(BelmetorInvocationEvent.TWO_FINGER_SWIPE_LEFT)
        session = startAppSession()
        val activity = session.get()
        val end = System.currentTimeMillis() + 5_000
        // Invokers start after the session does; this waits up to 5 s, then fails if none are
        // running.
        while (!invokersRunning() && System.currentTimeMillis() < end) Thread.sleep(10)
        assertTrue(invokersRunning())
        // Subscribing before recording is turned on lets the tests see every event.
        subscription = ScreenRecordingEventBus.getInstance().subscribe { events += it }

        Belmetor.setAutoScreenRecordingEnabled(true)
        idleFor(0)
        // Invocation stays off while the recording controls are up.
        assertFalse(invokersRunning())
        return activity
    }

    /** Taps record, and runs the service the app asked the system to start. */
    private fun tapRecord(activity: Activity): Pair<RecordingFloatingButton, ServiceController<ScreenRecordingService>> {
        val record = find(activity.window.decorView, RecordingFloatingButton::class.java)!!
        record.performClick()
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(ScreenRecordingService::class.java.name, started.component!!.className)
        // The service is built from the intent the app started; startCommand passes flags 0 and
        // start id 1.
        return record to Robolectric.buildService(ScreenRecordingService::class.java, started).create().startCommand(0, 1)
    }

    private fun assertStoppedWithTheFile(activity: Activity, service: ServiceController<ScreenRecordingService>) {
        // single fails unless exactly one event has status 2. Its file must be under
        // auto_screen_recordings, the service must have stopped itself, and the record button must
        // be gone.
        val stopped = events.single { it.status == 2 }
        assertTrue(stopped.videoUri!!.path!!.contains("/auto_screen_recordings/auto_recording_"))
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        assertNull(find(activity.window.decorView, RecordingFloatingButton::class.java))
        assertTrue(invokersRunning())
    }

    @Test
    fun theRecordButtonRecordsTheScreenUntilStopped() {
        // With the microphone granted, the mute button is visible and starts muted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val activity = turnRecordingOn()
        val (record, service) = tapRecord(activity)
        assertEquals("00:00", record.text.toString())
        idleFor(3_500)
        // The clock ticks each second; the tick at 3 s may read a millisecond short of it.
        assertTrue(record.text.toString(), record.text.matches(Regex("00:0[23]")))

        val audio = Belmetor.getApplicationContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val mute = activity.window.decorView.findViewById<MuteFloatingButton>(R.id.instabug_video_mute_button)!!
        assertEquals(View.VISIBLE, mute.visibility)
        // Each click toggles the button, and the AudioManager microphone mute with it.
        assertTrue(mute.isMuted)
        mute.performClick()
        assertFalse(mute.isMuted)
        assertFalse(audio.isMicrophoneMute)
        mute.performClick()
        assertTrue(mute.isMuted)
        assertTrue(audio.isMicrophoneMute)

        val stop = find(activity.window.decorView, StopFloatingButton::class.java)!!
        assertTrue(stop.isEnabled)
        stop.performClick()
        idleFor(0)
        // Stopped at 3.5 s on the clock, the first event's duration reads 3.
        assertEquals(3, events.first().duration)
        assertStoppedWithTheFile(activity, service)
        // Stopping leaves the microphone unmuted.
        assertFalse(audio.isMicrophoneMute)
    }

    @Test
    fun theRecordingStopsByItselfAfterThirtySeconds() {
        val activity = turnRecordingOn()
        val (_, service) = tapRecord(activity)
        // Up to 29 s nothing is emitted. By 32 s the recording has ended by itself, with events of
        // status 1 then 2 and a duration of 30.
        idleFor(29_000)
        assertTrue(events.isEmpty())
        assertNotNull(find(activity.window.decorView, RecordingFloatingButton::class.java))
        idleFor(3_000)
        assertEquals(listOf(1, 2), events.map { it.status })
        assertEquals(30, events.first().duration)
        assertStoppedWithTheFile(activity, service)
    }

    @Test
    fun theFirstTapAfterTheActivityResumesShowsTheMuteAndStopButtons() {
        val activity = turnRecordingOn()
        val (_, service) = tapRecord(activity)
        // After a pause and resume, the mute button is gone until the record button is tapped
        // once.
        session.pause().resume()
        idleFor(500)
        assertNull(activity.window.decorView.findViewById<MuteFloatingButton>(R.id.instabug_video_mute_button))

        find(activity.window.decorView, RecordingFloatingButton::class.java)!!.performClick()
        assertNotNull(activity.window.decorView.findViewById<MuteFloatingButton>(R.id.instabug_video_mute_button))
        find(activity.window.decorView, StopFloatingButton::class.java)!!.performClick()
        idleFor(0)
        assertStoppedWithTheFile(activity, service)
    }
}
