/*
 * Drives the app's session replay recorder end to end under Robolectric. Each test launches
 * MainActivity and flushes until its views reach a ReplayServer on port 18432. The tests then
 * inspect the upload query, the headers and the rrweb events. flushUntil wraps a flush, a 100 ms
 * pause and a check of every event uploaded so far inside waitFor. Recording controls such as
 * stop, start, opt-out and shutdown are checked by what does or does not show up in storage and
 * uploads afterwards.
 */
package com.amplitude.android.sessionreplay

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import com.amplitude.android.sessionreplay.config.RecordLogLevel
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.mellador.MainApplication
import com.mellador.activity.MainActivity
import kotlinx.coroutines.isActive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import sessionreplay.server.ReplayServer

/** The recorder as the app's start runs it, against its stand-in server. */
@RunWith(RobolectricTestRunner::class)
class SessionReplayTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    private val replay get() = app.sessionReplay

    @After
    fun shutDown() = replay.shutdown()

    /**
     * Polls for up to 20 s, idling the main looper between checks so that main-thread work can
     * run.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** The events of every upload so far, parsed. */
    private fun events(server: ReplayServer): List<JsonObject> =
        server.uploads().flatMap { upload ->
            JsonParser.parseString(upload.body).asJsonObject["events"].asJsonArray.map { JsonParser.parseString(it.asString).asJsonObject }
        }

    private fun flushUntil(server: ReplayServer, condition: (List<JsonObject>) -> Boolean) =
        waitFor {
            replay.flush()
            Thread.sleep(100)
            condition(events(server))
        }

    /** Starts the main activity and waits until its views have reached the server. */
    private fun recordMainActivity(server: ReplayServer) =
        Robolectric.buildActivity(MainActivity::class.java).setup().get().also {
            // Returns the activity so that tests can dispatch touches to its window.
            flushUntil(server) { events -> events.any { it.toString().contains("DecorView") } }
        }

    @Test
    fun recordsTheMainActivityAndUploadsItOnFlush() {
        ReplayServer.start(18432).use { server ->
            recordMainActivity(server)

            val upload = server.uploads().first()
            // The first upload carries the device id, session 1 and mobile_translation=false in
            // its query, and the API key as a bearer token.
            assertTrue(upload.query.contains("device_id=DEVICE_ID"))
            assertTrue(upload.query.contains("session_id=1"))
            assertTrue(upload.query.contains("mobile_translation=false"))
            assertEquals("Bearer SESSION_REPLAY_API_KEY", upload.headers["Authorization"])
            assertEquals(2, JsonParser.parseString(upload.body).asJsonObject["version"].asInt)
            val types = events(server).map { it["type"].asInt }
            // rrweb types 4 (meta), 2 (full snapshot) and 3 (incremental) must all appear, with
            // the first full snapshot before the first incremental event.
            assertTrue(types.containsAll(listOf(4, 2, 3)))
            assertTrue(types.indexOf(2) < types.indexOf(3))
        }
    }

    @Test
    fun aNewSessionStartsWithAFullSnapshot() {
        ReplayServer.start(18432).use { server ->
            recordMainActivity(server)
            replay.setSessionId(2)
            waitFor {
                replay.flush()
                Thread.sleep(100)
                // The events are JSON strings inside the body, so their quotes appear escaped, as
                // \"type\":2.
                server.uploads().any { it.query.contains("session_id=2") && it.body.contains("DecorView") && it.body.contains("\\\"type\\\":2") }
            }
            // The replay ID is the device id and the session id joined by a slash.
            assertEquals("DEVICE_ID/2", replay.getSessionReplayProperties()["[Amplitude] Session Replay ID"])
        }
    }

    @Test
    fun recordLogAddsAConsoleEvent() {
        ReplayServer.start(18432).use { server ->
            recordMainActivity(server)
            replay.recordLog(RecordLogLevel.WARN, "payment failed")
            flushUntil(server) { events -> events.any { it["type"].asInt == 6 } }

            val data = events(server).first { it["type"].asInt == 6 }["data"].asJsonObject
            // Type 6 is an rrweb plugin event. The console plugin carries the level and the
            // message as its first argument.
            assertEquals("rrweb/console@1", data["plugin"].asString)
            assertEquals("warn", data["payload"].asJsonObject["level"].asString)
            assertEquals("payment failed", data["payload"].asJsonObject["payload"].asJsonArray[0].asString)
        }
    }

    @Test
    fun aTouchIsRecorded() {
        ReplayServer.start(18432).use { server ->
            val activity = recordMainActivity(server)
            val now = SystemClock.uptimeMillis()
            // A down and an up at (40, 60), 50 ms apart.
            activity.window.callback.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40f, 60f, 0))
            activity.window.callback.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 40f, 60f, 0))
            flushUntil(server) { events -> events.count { it["type"].asInt == 3 && it["data"].asJsonObject["source"].asInt == 2 } == 2 }

            val touches = events(server).filter { it["type"].asInt == 3 && it["data"].asJsonObject["source"].asInt == 2 }
            // Mouse-interaction events (source 2) for the touch, in order: 7 (touch start) then 9
            // (touch end).
            assertEquals(listOf(7, 9), touches.map { it["data"].asJsonObject["type"].asInt })
            assertEquals(40, touches[0]["data"].asJsonObject["x"].asInt)
        }
    }

    @Test
    fun stopEndsRecordingAndStartResumesIt() {
        ReplayServer.start(18432).use { server ->
            val activity = recordMainActivity(server)
            fun tap(x: Float) {
                val now = SystemClock.uptimeMillis()
                activity.window.callback.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 60f, 0))
                activity.window.callback.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 60f, 0))
            }
            fun touchesAt(x: Int) = events(server).count {
                it["type"].asInt == 3 && it["data"].asJsonObject.let { data -> data["source"].asInt == 2 && data["x"].asInt == x }
            }

            replay.stop()
            // Stopping detaches everything without an error.
            assertFalse(Diagnostics.lastError.orEmpty().endsWith("detach all listeners"))
            // Tapped while stopped, so nothing at x = 10 may be recorded.
            tap(10f)
            replay.start()
            tap(70f)
            // Waits for both events of the tap at x = 70, which proves recording has resumed.
            flushUntil(server) { touchesAt(70) == 2 }
            assertEquals(0, touchesAt(10))
        }
    }

    @Test
    fun optingOutDiscardsStoredEvents() {
        ReplayServer.start(18432).use { server ->
            Robolectric.buildActivity(MainActivity::class.java).setup()
            waitFor { replay.storage.listFileNames().isNotEmpty() }
            // Opting out must empty storage, and later logs must be neither stored nor uploaded.
            replay.setOptOut(true)
            waitFor { replay.storage.listFileNames().isEmpty() }
            replay.recordLog(RecordLogLevel.INFO, "not recorded")
            Thread.sleep(300)
            assertTrue(replay.storage.listFileNames().none { File(replay.storage.storageDir, it).readText().contains("not recorded") })
            assertTrue(server.uploads().isEmpty())
        }
    }

    @Test
    fun shutdownStopsRecording() {
        ReplayServer.start(18432).use { server ->
            recordMainActivity(server)
            replay.shutdown()
            replay.recordLog(RecordLogLevel.INFO, "after shutdown")
            replay.flush()
            Thread.sleep(500)
            // The recorder is a coroutine scope, and shutdown leaves it inactive.
            assertFalse(replay.isActive)
            assertTrue(server.uploads().none { it.body.contains("after shutdown") })
        }
    }
}
