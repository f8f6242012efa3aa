/*
 * Exercises the app's session replay recorder under Robolectric, mostly against a ReplayServer on
 * port 18432. waitFor idles the main looper between polls so that posted main-thread work can run.
 * events() unpacks uploads in two steps: each body is a JSON object whose events array holds JSON
 * strings, and each string is parsed again. Other tests build recorder parts such as
 * ViewSnapshotter, BandwidthThrottler and WebViewBridge directly, feed them inputs and check their
 * outputs. The recorder is shut down after each test.
 */
package com.amplitude.android.sessionreplay

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Looper
import android.text.InputType
import android.util.Base64
import android.widget.EditText
import android.widget.TextView
import com.amplitude.android.sessionreplay.config.MaskLevel
import com.amplitude.android.sessionreplay.config.PrivacyConfig
import com.amplitude.android.sessionreplay.config.RecordLogLevel
import com.amplitude.android.sessionreplay.config.RemoteConfigServer
import com.amplitude.android.sessionreplay.config.RemotePrivacyConfig
import com.amplitude.android.sessionreplay.config.SamplingConfig
import com.amplitude.android.sessionreplay.config.SessionReplayConfig
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.mellador.MainApplication
import com.mellador.activity.MainActivity
import java.io.File
import java.io.RandomAccessFile
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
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
import server.ServerZone
import session.replay.BandwidthThrottler
import session.replay.BatchException
import session.replay.FlutterPresenceCheck
import session.replay.RRWebEvent
import session.replay.RrwebScriptLoader
import session.replay.StorageLimitTrimmer
import session.replay.TextInputChecker
import session.replay.ViewSnapshotter
import session.replay.WebMessageCallback
import session.replay.WebMessageManager
import session.replay.WebViewBridge
import sessionreplay.server.ReplayServer

/** The rules the recorder's jobs rest on: remote config, masking, storage, upload answers, web capture. */
@RunWith(RobolectricTestRunner::class)
class RecorderRulesTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    /**
     * A getter, so each use reads app.sessionReplay again instead of keeping the first instance.
     */
    private val replay get() = app.sessionReplay

    @After
    fun shutDown() = replay.shutdown()

    /**
     * Polls condition for up to 20 s. check throws IllegalStateException("timed out") once the
     * deadline passes with the condition still false.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun events(server: ReplayServer): List<JsonObject> =
        server.uploads().flatMap { upload ->
            JsonParser.parseString(upload.body).asJsonObject["events"].asJsonArray.map { JsonParser.parseString(it.asString).asJsonObject }
        }

    /**
     * Flushes repeatedly until some uploaded event mentions DecorView, meaning the activity's view
     * tree has reached the server.
     */
    private fun recordMainActivity(server: ReplayServer) {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor {
            replay.flush()
            Thread.sleep(100)
            events(server).any { it.toString().contains("DecorView") }
        }
    }

    @Test
    fun remoteConfigIsAppliedAndItsCachedCopyServesWhenTheServerFails() {
        ReplayServer.start(18432).use { server ->
            // A new session fetches the remote config again.
            server.serveConfig(200, """{"samplingConfig":{"captureEnabled":false,"sampleRate":0.25}}""")
            replay.setSessionId(2)
            // The first config sets captureEnabled false and sampleRate 0.25, and both must become
            // the resolved values.
            waitFor { !replay.getResolvedCaptureEnabled() }
            assertEquals(0.25, replay.getResolvedSampleRate(), 0.0)

            // The second config turns capture back on with a LIGHT mask level, so the activity can
            // be recorded again.
            server.serveConfig(200, """{"privacyConfig":{"maskLevel":"LIGHT"},"samplingConfig":{"captureEnabled":true,"sampleRate":1.0}}""")
            replay.setSessionId(3)
            waitFor { replay.getResolvedCaptureEnabled() }
            recordMainActivity(server)
            // The session's diagnostics event reports the remote mask level.
            waitFor {
                replay.flush()
                Thread.sleep(100)
                events(server).any {
                    // Type 5 is a custom rrweb event. The mask level sits at
                    // data.payload.config.maskLevel.
                    it["type"].asInt == 5 &&
                        it["data"].asJsonObject["payload"].asJsonObject["config"].asJsonObject["maskLevel"].asString == "LIGHT"
                }
            }

            // From here the config endpoint fails with 500.
            server.serveConfig(500, "down")
            val fetched =
                RemoteConfigServer(ServerZone.US, replay.sessionReplayLogger, "http://127.0.0.1:18432/config")
                    .fetch("key", app.packageName, "lib", replay.storage)
            // The fetch still returns the last good answer, parsed into LIGHT masking with capture
            // on at rate 1.0.
            assertEquals(SessionReplayConfig(RemotePrivacyConfig(MaskLevel.LIGHT), SamplingConfig(true, 1.0)), fetched)
        }
    }

    @Test
    fun diagnosticsKeepTheLastError() {
        ReplayServer.start(18432).use {
            // Writes a file named outside the block naming scheme, holding {} and a NUL character.
            // Flushing must end with Diagnostics.lastError set to InvalidDataBlockUri_upload.
            File(replay.storage.storageDir, "stray-block").writeText("{}\u0000")
            waitFor {
                replay.flush()
                Thread.sleep(100)
                Diagnostics.lastError == "InvalidDataBlockUri_upload"
            }
        }
    }

    /**
     * Records whether its last draw went into a BatchException canvas, which this test treats as
     * masked drawing.
     */
    private class SpyText(context: Context) : TextView(context) {
        var drawnMasked = false

        override fun draw(canvas: Canvas) {
            drawnMasked = canvas is BatchException
            super.draw(canvas)
        }
    }

    private class SpyEdit(context: Context, inputType: Int) : EditText(context) {
        var drawnMasked = false

        init {
            this.inputType = inputType
        }

        override fun draw(canvas: Canvas) {
            drawnMasked = canvas is BatchException
            super.draw(canvas)
        }
    }

    @Test
    fun eachMaskLevelMasksWhatItShould() {
        // Builds a view of the given kind, lays it out at 100 by 40, snapshots it with a
        // ViewSnapshotter at level and with the optional tag, then reports whether it was drawn
        // masked.
        fun masked(
            level: MaskLevel,
            kind: String,
            tag: String? = null,
        ): Boolean {
            val view =
                when (kind) {
                    "password" -> SpyEdit(app, InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
                    "input" -> SpyEdit(app, InputType.TYPE_CLASS_TEXT)
                    else -> SpyText(app).apply { text = "Card 4111" }
                }
            view.layout(0, 0, 100, 40)
            val snapshotter = ViewSnapshotter(PrivacyConfig(level), replay.sessionReplayLogger)
            snapshotter.snapshotView(view, 1, tag)
            snapshotter.shutdown()
            // SpyEdit and SpyText do not share the flag, so the view is cast to each in turn.
            return (view as? SpyEdit)?.drawnMasked ?: (view as SpyText).drawnMasked
        }
        val kinds = listOf("password", "input", "text")
        // Each row is password, plain input, plain text. LIGHT masks only the password, MEDIUM
        // adds the input, and CONSERVATIVE masks all three.
        assertEquals(listOf(true, false, false), kinds.map { masked(MaskLevel.LIGHT, it) })
        assertEquals(listOf(true, true, false), kinds.map { masked(MaskLevel.MEDIUM, it) })
        assertEquals(listOf(true, true, true), kinds.map { masked(MaskLevel.CONSERVATIVE, it) })
        // The amp-unmask tag overrides CONSERVATIVE, and amp-mask forces masking even under LIGHT.
        assertFalse(masked(MaskLevel.CONSERVATIVE, "text", "amp-unmask"))
        assertTrue(masked(MaskLevel.LIGHT, "text", "amp-mask"))

        // The masking canvas draws text as a block.
        val calls = mutableListOf<String>()
        // A canvas that logs which draw calls reach it.
        val recorder =
            object : Canvas() {
                override fun drawRect(left: Float, top: Float, right: Float, bottom: Float, paint: Paint) {
                    calls += "rect"
                }

                override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
                    calls += "text"
                }
            }
        BatchException(recorder).drawText("4111 1111", 0f, 10f, Paint())
        // Text sent through BatchException arrives as one rect and no text call.
        assertEquals(listOf("rect"), calls)
    }

    /** The stored block an upload came from, named as storage names it. */
    private fun blockOf(upload: ReplayServer.Upload): File {
        // A pair without = maps its whole text to itself both as key and as value. The !! below
        // throws if session_id is missing.
        val query = upload.query.split("&").associate { it.substringBefore("=") to it.substringAfter("=") }
        val session = Base64.encodeToString(query["session_id"]!!.toByteArray(), Base64.NO_PADDING or Base64.NO_WRAP or Base64.URL_SAFE)
        return File(replay.storage.storageDir, "replay-sequence.v2.$session.${query["seq_number"]}")
    }

    @Test
    fun theServersAnswerDecidesWhetherAnUploadedBlockIsKept() {
        ReplayServer.start(18432).use { server ->
            recordMainActivity(server)
            // Answer 500 must leave the block on disk, while 402 and 400 with Session Not In
            // Sample must delete it.
            for ((answer, kept) in listOf((500 to "error") to true, (402 to "quota") to false, (400 to "Session Not In Sample") to false)) {
                server.answerTrack(answer.first, answer.second)
                val marker = "answer ${answer.first}"
                // A unique log line lets the test pick out this round's upload.
                replay.recordLog(RecordLogLevel.INFO, marker)
                waitFor {
                    replay.flush()
                    Thread.sleep(100)
                    server.uploads().any { it.body.contains(marker) }
                }
                // Gives the recorder time to act on the answer before the file is checked.
                Thread.sleep(300)
                assertEquals(marker, kept, blockOf(server.uploads().first { it.body.contains(marker) }).exists())
            }
        }
    }

    @Test
    fun storageRotatesFullFilesAndTrimsOldSessionsPastTheLimit() {
        waitFor { replay.storage.listFileNames().isNotEmpty() }
        val current = replay.storage.prefs.getString("persistent-storage-current-file-uri", null)!!
        // Grows the current file to 9 MiB (9,437,184 bytes), so starting a new session must rotate
        // to a second file.
        RandomAccessFile(File(replay.storage.storageDir, current), "rw").use { it.setLength(9L * 1024 * 1024) }
        replay.setSessionId(5)
        waitFor { replay.storage.listFileNames().size >= 2 }

        fun block(session: String) =
            File(replay.storage.storageDir, "replay-sequence.v2.${Base64.encodeToString(session.toByteArray(), Base64.NO_PADDING or Base64.NO_WRAP or Base64.URL_SAFE)}.0")
        // Two 2000-byte blocks for sessions 11 and 12, against a limit of 1000 bytes set next.
        block("11").writeText("x".repeat(2000))
        block("12").writeText("x".repeat(2000))
        replay.storageLimitBytes = 1000
        // runBlocking makes the trim finish before the session count is read. Only one session may
        // remain.
        runBlocking { StorageLimitTrimmer(replay).trimStorage() }
        assertEquals(1, replay.storage.sessionIds().size)
    }

    @Test
    fun meteredUploadsStopAtTheDailyBudget() {
        // A daily budget of 100: 60 attempts stay under it, and 60 + 50 = 110 goes over it.
        val throttler = BandwidthThrottler(100, replay.storage, replay.sessionReplayLogger)
        throttler.isMetered = true
        throttler.recordAttempts(60)
        assertFalse(throttler.isThrottled())
        throttler.recordAttempts(50)
        assertTrue(throttler.isThrottled())
        // Throttling applies only while metered and enabled. The count of 1 matches the single
        // true answer above.
        throttler.isMetered = false
        assertFalse(throttler.isThrottled())
        throttler.isMetered = true
        throttler.enabled = false
        assertFalse(throttler.isThrottled())
        assertEquals(1, throttler.throttledCount)
    }

    @Test
    fun aPagesEventsPostedThroughTheBridgeBecomeReplayEvents() {
        // The script the loader returns must contain the web view manager's uuid.
        assertTrue(RrwebScriptLoader(app, replay.webViewManager)().contains(replay.webViewManager.uuid))

        val received = CopyOnWriteArrayList<RRWebEvent>()
        // The 50 passed here comes back below as the parentId of the added page node, and received
        // collects each batch of events.
        val bridge = WebViewBridge(50, "", "token", { received.addAll(it) }, null, WebMessageManager(), Dispatchers.Main, Dispatchers.Default)
        val post = WebMessageCallback(bridge)
        // A ViewportResized message followed by a full snapshot holding one html node with id 2.
        post("""{"type":"ViewportResized","timestamp":1,"data":{"payload":{"width":300,"height":200}}}""")
        post(
            """{"type":2,"timestamp":2,"data":{"node":{"type":0,"id":1,"childNodes":[""" +
                """{"type":2,"id":2,"tagName":"html","attributes":{},"childNodes":[]}]},"initialOffset":{"left":0,"top":0}}}""",
        )
        waitFor { received.isNotEmpty() }

        // The page's full snapshot comes back as a single type 3 event whose adds hang under node
        // 50. The html node's id 2 comes back as 10 or more.
        val event = received.single()
        assertEquals(3, event.type)
        val add = (event.data as JsonObject)["adds"].asJsonArray[0].asJsonObject
        assertEquals(50, add["parentId"].asInt)
        val html = add["node"].asJsonObject["childNodes"].asJsonArray[0].asJsonObject
        assertEquals("html", html["tagName"].asString)
        assertTrue(html["id"].asInt >= 10)
    }

    @Test
    fun theFlutterPathStaysIdleWithoutAFlutterHost() {
        ReplayServer.start(18432).use { server ->
            recordMainActivity(server)
            assertFalse(FlutterPresenceCheck())
            assertTrue(replay.flutterViewManager.pendingEvents.isEmpty())
        }
    }
}
