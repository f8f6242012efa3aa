/*
 * Robolectric tests for the rules that decide what session replay keeps. They cover which
 * screenshot logs survive the sanitizer, when greyscale quality is applied, which logs the logging
 * controller admits under its quotas, and how sessions are packed. Each test builds a fresh
 * SessionReplayConfigurations from a JSON answer through config, so server switches are set per
 * test and not shared. The frame helper draws bitmaps with two colour halves, and the log helper
 * builds screenshot logs with a chosen capture type, secure flag and optional bitmap.
 */
package ai.belmetor.library.sessionreplay

import ai.belmetor.library.sessionreplay.bitmap.hasher.DifferenceHasher
import ai.belmetor.library.sessionreplay.bitmap.operations.GrayscaleBitmapOperation
import ai.belmetor.library.sessionreplay.configurations.SessionReplayConfigurations
import ai.belmetor.library.sessionreplay.model.ScreenshotLog
import ai.belmetor.library.sessionreplay.model.SessionLog
import android.graphics.Bitmap
import android.graphics.Color
import com.mellador.MainApplication
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.zip.GZIPInputStream
import java.util.zip.ZipFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.json.JSONObject
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SessionReplayRulesTest {
    /**
     * Callers ignore the result; the call only checks that the test's application is the app's
     * MainApplication, because the cast fails otherwise.
     */
    private fun startApp() = RuntimeEnvironment.getApplication() as MainApplication

    /** A fresh configuration with the server's answer [sessionReplay] applied. */
    private fun config(sessionReplay: String) = SessionReplayConfigurations.factory.create().apply {
        // The answer is wrapped under a session_replay key, so callers pass only the inner object;
        // for example, {"enabled":true} becomes {"session_replay":{"enabled":true}}.
        setKey("{\"session_replay\":$sessionReplay}")
    }

    /**
     * The left 45 columns take color and the right 45 take half. By default both are the same,
     * giving a plain frame, while frame(WHITE, BLACK) and frame(BLACK, WHITE) are mirror images.
     */
    private fun frame(color: Int, half: Int = color) = Bitmap.createBitmap(90, 80, Bitmap.Config.ARGB_8888).apply {
        for (x in 0 until 90) for (y in 0 until 80) setPixel(x, y, if (x < 45) color else half)
    }

    /**
     * The builder's result is forced non-null, so a builder that refuses these fields fails the
     * test here and not inside the sanitizer.
     */
    private fun log(type: Int, bitmap: Bitmap?, secure: Boolean = false) = ScreenshotLog.Builder()
        .withScreenLongName("com.mellador.activity.MainActivity").withOrientation("portrait")
        .withTimestamp(System.currentTimeMillis()).withCaptureType(type).withFlagSecure(secure)
        .withScreenshot(bitmap).build()!!

    @Test
    fun repeatedPeriodicFramesAreDroppedWhileNavigationFramesAndSecureScreensStay() {
        startApp()
        // One sanitizer is reused through the whole sequence because its verdict on a frame
        // depends on the frames it has already seen.
        val sanitizer = ScreenshotLogSanitizer(config("{\"enabled\":true}"), DifferenceHasher())
        val split = frame(Color.WHITE, Color.BLACK)

        assertNotNull(sanitizer.sanitize(log(2, split)))
        // A freshly drawn but identical frame is dropped, so the comparison goes by image content,
        // not by bitmap identity.
        assertNull(sanitizer.sanitize(log(2, frame(Color.WHITE, Color.BLACK))))
        // Capture type 3 with the same frame is dropped as well, while the following type 1
        // capture of that frame is kept.
        assertNull(sanitizer.sanitize(log(3, split)))
        assertNotNull(sanitizer.sanitize(log(1, split)))
        // The mirrored frame differs enough from the earlier one to be kept under type 2.
        assertNotNull(sanitizer.sanitize(log(2, frame(Color.BLACK, Color.WHITE))))
        // No bitmap: only a navigation capture or a secure screen is kept.
        assertNull(sanitizer.sanitize(log(2, null)))
        assertNotNull(sanitizer.sanitize(log(1, null)))
        assertNotNull(sanitizer.sanitize(log(2, null, secure = true)))
        // With the server's dHash switch off, repeats stay.
        val noDhash = ScreenshotLogSanitizer(config("{\"enabled\":true,\"screenshots_dhash_enabled\":false}"), DifferenceHasher())
        // With screenshots_dhash_enabled false, both identical type 2 captures pass.
        assertNotNull(noDhash.sanitize(log(2, split)))
        assertNotNull(noDhash.sanitize(log(2, split)))
    }

    @Test
    fun greyscaleQualityAppliesOnlyWhileTheServerAllowsIt() {
        startApp()
        val colored = frame(Color.RED)
        // GrayscaleBitmapOperation returns a new bitmap when it converts and the same instance
        // otherwise, which assertNotSame and assertSame tell apart.
        val greyscale = config("{\"enabled\":true}").apply { setReproMode(ScreenshotQuality.GREYSCALE) }
        assertNotSame(colored, GrayscaleBitmapOperation(greyscale).apply(colored))
        assertSame(colored, GrayscaleBitmapOperation(config("{\"enabled\":true}")).apply(colored))

        // This answer sets screenshots_gray_scale to false, so the greyscale request is ignored
        // and the input comes back unchanged.
        val refused = config("{\"enabled\":true,\"screenshots_gray_scale\":false}").apply { setReproMode(ScreenshotQuality.GREYSCALE) }
        assertSame(colored, GrayscaleBitmapOperation(refused).apply(colored))
    }

    @Test
    fun logsAreStoredWithinTheSessionQuotasOnly() {
        startApp()
        // A minimal log that fills only the members SessionLog requires.
        val step = object : SessionLog {
            override val timestamp = 1L
            override val logType = "USER_STEP"
            override val srJsonRep = JSONObject()
        }
        // The quotas are 2 logs and 0.001 MB, roughly 1 KB, per session. The first 20 bytes stored
        // stay under that size, and the 2000 bytes added later go past it.
        val controller = SessionReplayLoggingController(config("{\"enabled\":true,\"max_logs\":2,\"max_session_mb\":0.001}"))
        assertEquals(64, controller.checkLog(step)) // not started
        // start takes a future holding the bytes already in use. A value of 0 leaves room, while
        // 60 * 1024 * 1024 later exceeds the SDK's own cap.
        controller.start(CompletableFuture.completedFuture(0L))
        assertEquals(32, controller.checkLog(step))
        controller.recordLogStored(10)
        controller.recordLogStored(10)
        assertEquals(131, controller.checkLog(step)) // two logs in this cool-down window
        controller.recordLogStored(2000)
        assertEquals(130, controller.checkLog(step)) // past 0.001 MB for the session
        controller.start(CompletableFuture.completedFuture(60L * 1024 * 1024))
        assertEquals(129, controller.checkLog(step)) // past the 50 MB the SDK may keep
        controller.stop()
        assertEquals(64, controller.checkLog(step))
    }

    /**
     * Each call wipes the folder, so checkpoint files from earlier tests cannot pass or fail the
     * existence checks.
     */
    private fun root() = File(RuntimeEnvironment.getApplication().cacheDir, "sr-rules").apply { deleteRecursively() }

    @Test
    fun finalizingGzipsTheLogsAndZipsTheScreenshotsOfEachSession() {
        val root = root()
        val full = SessionReplayDirectory("s1", root)
        // The screenshots folder is built by name from getFilesDirectory, so the test also fixes
        // the folder name the processor looks for.
        full.getFilesDirectory().mkdirs()
        full.logsFile.writeText("{\"log_type\":\"USER_STEP\"}\n")
        File(full.getFilesDirectory(), "screenshots").mkdirs()
        File(File(full.getFilesDirectory(), "screenshots"), "100_1.jpeg").writeBytes(byteArrayOf(1, 2, 3))
        // s2 gets only an empty files directory, standing for a session that started but recorded
        // nothing.
        val empty = SessionReplayDirectory("s2", root)
        empty.getFilesDirectory().mkdirs()

        // Both ids come back even though only s1 had files, so the returned ids are not limited to
        // sessions with content.
        assertEquals(listOf("s1", "s2"), SessionFileProcessor().invoke(listOf(full, empty)))

        assertFalse(full.logsFile.exists())
        assertEquals("{\"log_type\":\"USER_STEP\"}\n", GZIPInputStream(full.logsCheckpointFile.inputStream()).reader().readText())
        assertFalse(File(full.getFilesDirectory(), "screenshots").exists())
        ZipFile(full.screenshotsCheckpointFile).use { zip ->
            assertEquals(listOf("100_1.jpeg"), zip.entries().toList().map { it.name })
        }
        // A session with nothing recorded gets no checkpoint files, so the sync job drops it.
        assertFalse(empty.logsCheckpointFile.exists() || empty.screenshotsCheckpointFile.exists())
    }
}
