package com.mellador.belmetor

import ai.belmetor.anr.cache.AnrCache
import ai.belmetor.crash.models.BelmetorNonFatalException
import ai.belmetor.library.Belmetor
import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.featuresflags.model.BelmetorFeatureFlag
import ai.belmetor.library.internal.storage.cache.db.userAttribute.UserAttributeCacheManager
import ai.belmetor.library.sessionV3.manager.SessionV3Manager
import com.mellador.blockMainThreadUntilAnr
import com.mellador.fetchFeatures
import com.mellador.leaveApp
import com.mellador.startAppSession
import com.mellador.until as untilRead
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.BelmetorBackend

/** What the in-app SDK's session, started by the app's first activity, syncs. */
@RunWith(RobolectricTestRunner::class)
class SessionJobsTest {

    /**
     * Polls every 20 ms for up to 5 seconds, then asserts once more, so a timeout fails with the
     * condition still false.
     */
    private fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(condition())
    }

    @Test
    fun aSessionStartSyncsTheUsersAttributesAndUploadsTheSdksDiskLogs() {
        BelmetorBackend.start(38080).use { backend ->
            InstabugCore.setEnteredEmail("ada@example.com")
            backend.putUserAttributes("ada@example.com", """{"plan":"gold"}""")
            startAppSession()

            // The email is URL-encoded in the query, so @ becomes %40.
            assertEquals("email=ada%40example.com", backend.await("/users/attributes", 1, 5_000).last().query)
            // Kept as an attribute the app may not change.
            until { UserAttributeCacheManager.getType("plan") == 1 }
            assertEquals("gold", UserAttributeCacheManager.retrieve("plan"))
            // Disk logs go up as a multipart form with a log_file part.
            val upload = backend.await("/sdklogs/upload", 1, 5_000).first()
            assertTrue(upload.header("content-type").startsWith("multipart/form-data"))
            assertTrue(upload.body.contains("name=\"log_file\""))
            // Clears the email and attribute so later tests do not sync this user.
            InstabugCore.setEnteredEmail(null)
            UserAttributeCacheManager.delete("plan")
        }
    }

    @Test
    fun aSessionsFeatureFlagsAndTheCrashInItReachTheSessionSync() {
        BelmetorBackend.start(38080).use { backend ->
            leaveApp()
            // A flag added while the app is away goes with the next session.
            Belmetor.addFeatureFlags(BelmetorFeatureFlag("checkout", "v2"))
            startAppSession()
            // Passes the crash to the installed default handler as if it were uncaught, without
            // ending the test thread; waiting on /crashes makes sure the crash is sent before the
            // session ends.
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
            backend.await("/crashes", 1, 5_000)
            leaveApp()

            // Sessions arrive in batches, so this looks for the first synced session whose cd
            // payload lists fatal crashes under "f".
            var synced: JSONObject? = null
            until {
                synced = backend.received("/sessions/v3").flatMap { request ->
                    val sessions = JSONObject(request.body).getJSONArray("ses")
                    (0 until sessions.length()).map { sessions.getJSONObject(it) }
                }.firstOrNull { it.optJSONObject("cd")?.has("f") == true }
                synced != null
            }
            assertEquals(1, synced!!.getJSONObject("cd").getJSONArray("f").length())
            val ff = synced!!.getJSONArray("ff")
            assertTrue(ff.toString(), (0 until ff.length()).any { ff.getJSONObject(it).toString() == """{"key":"checkout","value":"v2"}""" })
        }
        // Flags are cleared after the backend closes so they do not reach later sessions.
        Belmetor.removeAllFeatureFlags()
    }

    @Test
    fun theHostsFeatureFlagsGoWithTheNextSessionUntilCleared() {
        BelmetorBackend.start(38080).use { backend ->
            leaveApp()
            // "beta" is removed before the session starts, so the session carries two flags, and a
            // flag without a value is sent with its key only.
            Belmetor.addFeatureFlags(BelmetorFeatureFlag("checkout", "v2"), BelmetorFeatureFlag("dark_mode"), BelmetorFeatureFlag("beta"))
            Belmetor.removeFeatureFlags("beta")
            startAppSession()
            val flagged = SessionV3Manager.currentSession!!.id
            // Clearing flags after the session has started does not change that session's flags,
            // as its synced ff shows.
            Belmetor.removeAllFeatureFlags()
            leaveApp()
            assertEquals("""[{"key":"checkout","value":"v2"},{"key":"dark_mode"}]""", synced(backend, flagged).getJSONArray("ff").toString())

            // The next session starts with no flags, so its sync has no ff key.
            startAppSession()
            val cleared = SessionV3Manager.currentSession!!.id
            leaveApp()
            assertFalse(synced(backend, cleared).has("ff"))
        }
    }

    /** The sessions the /sessions/v3 batches carried. */
    private fun sessions(backend: BelmetorBackend) = backend.received("/sessions/v3").flatMap { request ->
        val sessions = JSONObject(request.body).getJSONArray("ses")
        (0 until sessions.length()).map { sessions.getJSONObject(it) }
    }

    /** The session [id] as a /sessions/v3 batch carried it. */
    private fun synced(backend: BelmetorBackend, id: String) = untilRead { sessions(backend).firstOrNull { it.getString("id") == id } }!!

    @Test
    fun aReportedNonFatalAndAnAnrReachTheirSessionsSync() {
        BelmetorBackend.start(38080).use { backend ->
            startAppSession()
            // The features answer starts the ANR watchdog, the app being in the foreground.
            fetchFeatures(backend, "{}")
            // The non-fatal is sent to /crashes, and its id is read from the body to find it in
            // the session data.
            Belmetor.reportNonFatal(BelmetorNonFatalException.Builder(IllegalStateException("checkout failed")).build())
            val nonFatal = JSONObject(backend.await("/crashes", 1, 5_000).single().body).getString("id")
            // single expects exactly one ANR from blocking the main thread.
            val anr = blockMainThreadUntilAnr().single()
            leaveApp()

            // Takes the cd payload of the first synced session that lists non-fatals under "nf".
            val linked = untilRead { sessions(backend).firstNotNullOfOrNull { it.optJSONObject("cd")?.takeIf { cd -> cd.has("nf") } } }!!
            assertEquals(nonFatal, linked.getJSONArray("nf").getString(0))
            // The main looper is not run at the test's start either, so the session may hold an earlier ANR too.
            assertTrue(linked.getJSONArray("anr").toString(), linked.getJSONArray("anr").toString().contains("\"${anr.metadata.uuid}\""))
            // Deletes the cached ANR this test caused so it does not show up in later sessions.
            AnrCache.delete(anr)
        }
    }
}
