package com.amplitude.android.sessionreplay

import android.os.Looper
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.mellador.MainApplication
import com.mellador.activity.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sessionreplay.server.ReplayServer

@RunWith(RobolectricTestRunner::class)
class SessionReplayTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    private val replay get() = app.sessionReplay

    @After
    fun shutDown() = replay.shutdown()

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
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

    private fun flushUntil(server: ReplayServer, condition: (List<JsonObject>) -> Boolean) {
        waitFor {
            replay.flush()
            Thread.sleep(100)
            condition(events(server))
        }
    }

    @Test
    fun recordsTheMainActivityAndUploadsItOnFlush() {
        ReplayServer.start(18432).use { server ->
            Robolectric.buildActivity(MainActivity::class.java).setup()
            flushUntil(server) { events -> events.any { it.toString().contains("DecorView") } }

            val upload = server.uploads().first()
            assertTrue(upload.query.contains("device_id=DEVICE_ID"))
            assertTrue(upload.query.contains("session_id=1"))
            assertTrue(upload.query.contains("mobile_translation=false"))
            assertEquals("Bearer SESSION_REPLAY_API_KEY", upload.headers["Authorization"])
            assertEquals(2, JsonParser.parseString(upload.body).asJsonObject["version"].asInt)
            assertTrue(events(server).any { it["type"].asInt == 4 })
        }
    }
}
