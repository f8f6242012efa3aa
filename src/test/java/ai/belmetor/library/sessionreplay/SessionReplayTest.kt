/*
 * End-to-end Robolectric tests that drive the app against a local HTTP backend on port 38080. The
 * first checks that a foreground session records screenshots and uploads its replay once the
 * session syncs. The second checks that the SDK hands out the running replay's link. Helpers from
 * the app's test package start and leave sessions and feed a features answer to the SDK. await
 * polls a condition while idling the main looper, because work posted to the main thread runs only
 * when Robolectric's looper is idled.
 */
package ai.belmetor.library.sessionreplay

import ai.belmetor.library.sessionV3.manager.SessionV3Manager
import ai.belmetor.library.sessionreplay.di.SessionReplayLocator
import com.mellador.MainApplication
import com.mellador.fetchFeatures
import com.mellador.leaveApp
import com.mellador.startAppSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import standin.BelmetorBackend

@RunWith(RobolectricTestRunner::class)
class SessionReplayTest {
    /**
     * Polls for up to 10 seconds and returns the last reading instead of failing, so the caller's
     * assertTrue reports the timeout.
     */
    private fun await(what: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 10_000
        while (!what() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        return what()
    }

    @Test
    fun aForegroundSessionRecordsItsScreensAndUploadsThemOnceSynced() {
        RuntimeEnvironment.getApplication() as MainApplication
        // use closes the backend even when an assertion fails, which frees port 38080 for the next
        // test.
        BelmetorBackend.start(38080).use { backend ->
            leaveApp()
            // The features answer turns session replay on for every session.
            fetchFeatures(backend, """{"session_replay":{"enabled":true,"sampling_rate":100}}""")
            assertTrue(await { SessionReplayLocator.configurations.isSessionReplayActive })
            SessionReplay.setCapturingMode(2)

            val activity = startAppSession()
            val session = SessionV3Manager.currentSession!!
            // The storage moves to the new session's directory asynchronously, so the test waits
            // before reading it.
            assertTrue(await { SessionReplayLocator.sessionStorage.getCurrentSpanDirectory()?.sessionId == session.id })
            val directory = SessionReplayLocator.sessionStorage.getCurrentSpanDirectory()!!
            // The periodic capture stores the screen in the running session's directory.
            assertTrue(await { directory.screenshotsDirectory.listFiles().orEmpty().isNotEmpty() })

            // The session ends, the v3 sync accepts it, and its replay goes up: logs, then screenshots.
            activity.pause().stop()
            // The upload path is built from the app token, the session's foreground start time and
            // its random id.
            val replay = "/sessions/BELMETOR_APP_TOKEN-${session.startTime.foregroundMicroStartTime}-${session.randomID}/replay"
            // Waits up to 10 seconds for the screenshots upload, and single fails unless exactly
            // one request arrived.
            val screenshots = backend.await("$replay/screenshots", 1, 10_000).single()
            assertTrue(screenshots.body.contains("filename=\"screenshots-cp.zip\""))
            // Exactly one logs upload is expected, and its multipart body must name logs-cp.txt.
            assertEquals(1, backend.received("$replay/logs").size)
            assertTrue(backend.received("$replay/logs").single().body.contains("filename=\"logs-cp.txt\""))
            // A synced session leaves neither files nor metadata behind.
            assertTrue(await { !directory.getFilesDirectory().exists() })
            // listAll reads the stored replay metadata, which must no longer hold this session's
            // uuid.
            assertFalse(SessionReplayLocator.dbManager.listAll().any { it.uuid == session.id })
        }
    }

    @Test
    fun theRunningReplaysLinkIsHandedToTheHost() {
        BelmetorBackend.start(38080).use { backend ->
            startAppSession()
            // The features turn session replay on and give its links' base.
            fetchFeatures(backend, """{"session_replay":{"enabled":true,"url":"https://replay.test/s"}}""")
            val session = SessionV3Manager.currentSession!!
            val link = LinkedBlockingQueue<String>()
            // The link arrives through a callback, possibly on another thread. The blocking queue
            // hands it to the test thread with a 5 second poll, and a null from poll fails the
            // equality check.
            SessionReplay.getSessionReplayLink { link.put(it.toString()) }
            assertEquals(
                "https://replay.test/s/${session.startTime.foregroundMicroStartTime}-${session.randomID}?utm_source=sdk",
                link.poll(5, TimeUnit.SECONDS),
            )
            leaveApp()
        }
    }
}
