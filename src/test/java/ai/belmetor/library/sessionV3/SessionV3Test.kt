/*
 * Follows v3 sessions from start to sync against BelmetorBackend on port 38080. Sessions are
 * driven either by activity lifecycle and trim-memory signals or directly through
 * SessionV3Manager.onEvent, and their state is read back from the cache manager in
 * SessionDependencies. syncedSessions flattens each /sessions/v3 body so tests can read
 * batch-level keys per session, and awaitSynced polls it. drain stops the current session and
 * waits until no OFFLINE sessions remain, so each test starts with nothing pending. The last test
 * checks RateDetectionSessionFilter against sessions written straight into the cache.
 */
package ai.belmetor.library.sessionV3

import ai.belmetor.library.model.v3Session.SessionEvent
import ai.belmetor.library.model.v3Session.SyncStatus
import ai.belmetor.library.sessionV3.di.SessionDependencies
import ai.belmetor.library.sessionV3.manager.SessionLifecycleManager
import ai.belmetor.library.sessionV3.manager.SessionV3Manager
import android.content.ComponentCallbacks2
import ai.belmetor.library.sessionV3.sync.RateDetectionSessionFilter
import com.mellador.MainApplication
import com.mellador.activity.MainActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.BelmetorBackend

@RunWith(RobolectricTestRunner::class)
class SessionV3Test {
    /**
     * This is a getter, so each use asks SessionDependencies again rather than holding one
     * instance.
     */
    private val cache get() = SessionDependencies.getSessionCacheManager()

    /** The sessions the stand-in received, by id, with the batch's shared keys merged in. */
    private fun syncedSessions(backend: BelmetorBackend): Map<String, JSONObject> =
        backend.received("/sessions/v3").filter { it.body.isNotEmpty() }.flatMap { request ->
            val batch = JSONObject(request.body)
            // Each batch keeps its sessions under ses. Every other top-level key is shared and is
            // copied into each session, replacing any key of the same name there. When an id
            // appears in several batches, associateBy keeps the last one.
            val sessions = batch.getJSONArray("ses")
            (0 until sessions.length()).map { i ->
                sessions.getJSONObject(i).also { session ->
                    batch.keys().forEach { key -> if (key != "ses") session.put(key, batch.get(key)) }
                }
            }
        }.associateBy { it.getString("id") }

    /**
     * Returns the first synced copy of the session found within 5 s, or null, which callers turn
     * into a failure with !!.
     */
    private fun awaitSynced(backend: BelmetorBackend, id: String): JSONObject? {
        val end = System.currentTimeMillis() + 5_000
        while (System.currentTimeMillis() < end) {
            syncedSessions(backend)[id]?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    /** Ends the running session and waits until every finished session is synced. */
    private fun drain() {
        // Stopping first turns any running session into a finished one that the sync can pick up.
        SessionV3Manager.onEvent(SessionEvent.StopEvent())
        val end = System.currentTimeMillis() + 5_000
        // The wait is bounded to 5 s; if OFFLINE sessions remain after that, the test goes on
        // anyway.
        while (cache.querySessionsByStatus(SyncStatus.OFFLINE).isNotEmpty() && System.currentTimeMillis() < end) Thread.sleep(20)
    }

    @Test
    fun aSessionStartsInTheForegroundEndsInTheBackgroundAndIsSynced() {
        RuntimeEnvironment.getApplication() as MainApplication
        BelmetorBackend.start(38080).use { backend ->
            drain()
            // Earlier tests leave activities resumed: the app is sent to the background first.
            SessionLifecycleManager.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
            // setup drives the activity to resumed, which is expected to open a new session.
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
            val session = SessionV3Manager.currentSession!!
            // The start time is expected to be marked as foreground.
            assertFalse(session.startTime.isBackground())
            // While the session is open its cached copy is RUNNING; single also fails if the id
            // appears twice.
            assertEquals(SyncStatus.RUNNING, cache.cachedSessions().single { it.id == session.id }.syncStatus)

            // Pausing and stopping the only activity sends the app to the background, which is
            // expected to end and sync the session.
            activity.pause().stop()
            val synced = awaitSynced(backend, session.id)!!
            // d is checked only to be non-negative, and ss only to be present.
            assertTrue(synced.getLong("d") >= 0)
            assertTrue(synced.has("ss"))
            // at comes from the batch level and was copied in by syncedSessions.
            assertEquals("BELMETOR_APP_TOKEN", synced.getString("at"))
            // The next session opened at once; the synced one left the cache.
            assertNotEquals(session.id, SessionV3Manager.currentSession!!.id)
            val end = System.currentTimeMillis() + 5_000
            // Removal from the cache may lag behind the upload, so the loop polls for up to 5 s
            // before asserting.
            while (cache.cachedSessions().any { it.id == session.id } && System.currentTimeMillis() < end) Thread.sleep(20)
            assertFalse(cache.cachedSessions().any { it.id == session.id })
        }
    }

    @Test
    fun aRunningLowTrimWhileAnActivityIsResumedKeepsTheSessionRunning() {
        val application = RuntimeEnvironment.getApplication() as MainApplication
        BelmetorBackend.start(38080).use {
            drain()
            // Starts from the background like the first test, here through the application's own
            // onTrimMemory.
            application.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
            val session = SessionV3Manager.currentSession!!

            // A RUNNING_LOW trim must neither end nor replace the session while the activity is
            // resumed, unlike the UI_HIDDEN signal used above.
            application.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW)
            assertEquals(session.id, SessionV3Manager.currentSession?.id)
            assertEquals(SyncStatus.RUNNING, cache.cachedSessions().single { it.id == session.id }.syncStatus)
            // Leaves the activity stopped so the next test does not start with it resumed.
            activity.pause().stop()
        }
    }

    @Test
    fun aFailedSyncKeepsTheSessionsAndTheNextBatchSharesTheirCommonKeys() {
        RuntimeEnvironment.getApplication() as MainApplication
        BelmetorBackend.start(38080).use { backend ->
            drain()
            // The test expects only the next sync to fail, with a 500 and an empty body.
            backend.failNext("/sessions/v3", 500, "")
            // Counting before the sync gives the total to wait for, so the failing request is the
            // one awaited.
            val failed = backend.received("/sessions/v3").size + 1
            SessionV3Manager.onEvent(SessionEvent.StartEvent(appInForeground = true))
            val first = SessionV3Manager.currentSession!!.id
            SessionV3Manager.onEvent(SessionEvent.StopEvent())
            // Waits until that failing request has arrived.
            backend.await("/sessions/v3", failed, 5_000)
            // A short pause lets the SDK handle the 500 before the cache is read.
            Thread.sleep(200)
            // After the failure the session stays in the cache, marked OFFLINE, rather than being
            // dropped.
            assertEquals(SyncStatus.OFFLINE, cache.cachedSessions().single { it.id == first }.syncStatus)

            SessionV3Manager.onEvent(SessionEvent.StartEvent(appInForeground = true))
            val second = SessionV3Manager.currentSession!!.id
            SessionV3Manager.onEvent(SessionEvent.StopEvent())
            // The second stop triggers a sync that must carry the second session.
            assertTrue(awaitSynced(backend, second) != null)
            val batch = JSONObject(backend.received("/sessions/v3").last().body)
            // The batch holds both sessions: the one kept after the failed sync and the new one.
            assertEquals(setOf(first, second), (0 until 2).map { batch.getJSONArray("ses").getJSONObject(it).getString("id") }.toSet())
            assertEquals("BELMETOR_APP_TOKEN", batch.getString("at"))
            // at is sent once at batch level, not inside each session; this reads the raw body,
            // not the merged copy from syncedSessions.
            assertFalse(batch.getJSONArray("ses").getJSONObject(0).has("at"))
        }
    }

    @Test
    fun rateDetectionKeepsTheBatchOnlyWhenAFinishedSessionSawARatingDialog() {
        RuntimeEnvironment.getApplication() as MainApplication
        // The filter reads the cache to decide whether to pass its input list through.
        val filter = RateDetectionSessionFilter(cache)
        SessionV3Manager.onEvent(SessionEvent.StopEvent())
        // Clears every cached session, so only the one created below can affect the filter.
        cache.deleteSessions(cache.cachedSessions().map { it.id })
        SessionV3Manager.onEvent(SessionEvent.StartEvent(appInForeground = true))
        val session = SessionV3Manager.currentSession!!
        // A finished session with no rating-dialog detection makes the filter return an empty
        // list.
        cache.updateSession(session.copy(syncStatus = SyncStatus.OFFLINE))
        assertEquals(emptyList<String>(), filter(listOf("a", "b")))

        // Valid detection JSON on a finished session lets the list through unchanged.
        cache.updateSession(session.copy(syncStatus = SyncStatus.OFFLINE, ratingDialogDetection = "{\"csr\":1}"))
        assertEquals(listOf("a", "b"), filter(listOf("a", "b")))
        // Detection text that is not JSON counts as none, and the list is dropped again.
        cache.updateSession(session.copy(syncStatus = SyncStatus.OFFLINE, ratingDialogDetection = "not json"))
        assertEquals(emptyList<String>(), filter(listOf("a", "b")))
        // Cleans up so later tests do not see this session.
        cache.deleteSessions(listOf(session.id))
        SessionV3Manager.onEvent(SessionEvent.StopEvent())
    }
}
