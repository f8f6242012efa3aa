/*
 * Tests crash, non-fatal and ANR reporting against the local backend. It checks what each upload
 * carries, where follow-up logs and attachments go, which non-fatals the fetched ignore rules
 * drop, and how refused or id-less answers are retried or kept. Crashes are raised by calling the
 * default uncaught-exception handler directly on the test thread. ANRs come from blocking the main
 * thread after a features answer has started the watchdog. Stored crashes are read straight from
 * the crashes table. dropIgnoreRules clears that table and the exclusion list after each test, and
 * attachments and user identity are cleared in finally blocks, since all of these carry over to
 * the next test.
 */
package ai.belmetor.crash

import ai.belmetor.anr.cache.AnrCache
import ai.belmetor.commons.caching.DiskHelper
import ai.belmetor.crash.di.CrashLocator
import ai.belmetor.library.Belmetor
import ai.belmetor.library.core.InstabugCore
import ai.belmetor.crash.models.BelmetorNonFatalException
import ai.belmetor.crash.models.CrashMetadata
import ai.belmetor.library.internal.storage.cache.db.DatabaseManager
import ai.belmetor.library.logging.BelmetorLog
import ai.belmetor.library.settings.SdkSettings
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import java.io.IOException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import com.mellador.MainApplication
import com.mellador.activity.MainActivity
import com.mellador.blockMainThreadUntilAnr
import com.mellador.fetchFeatures
import java.io.File
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import standin.BelmetorBackend

@RunWith(RobolectricTestRunner::class)
class CrashReportingTest {
    @After
    fun dropIgnoreRules() {
        // The crash settings and stored crashes outlive the test.
        CrashLocator.getConfigurations().setExcludedList(emptyList<Any>())
        // Deleting every stored crash keeps storedCrashes from seeing earlier tests' rows; the
        // database is closed afterward.
        DatabaseManager.getInstance().openDatabase().run {
            delete("crashes_table", null, null)
            close()
        }
    }

    /**
     * The stored crashes' messages by id. An earlier test's crash may be stored again after it ended, once its upload
     * went on.
     */
    private fun storedCrashes(): Map<String, String> {
        val db = DatabaseManager.getInstance().openDatabase()
        try {
            db.query("crashes_table", arrayOf("crash_id", "crash_message"), null, null, null, null, null).use { cursor ->
                return List(cursor.count) { cursor.moveToPosition(it); cursor.getString(0) to cursor.getString(1) }.toMap()
            }
        } finally {
            db.close()
        }
    }

    @Test
    fun anUncaughtCrashIsStoredAndSentToTheBackend() {
        // The cast checks that the app under test is the running application before the plugin is
        // looked up.
        RuntimeEnvironment.getApplication() as MainApplication
        assertNotNull(InstabugCore.getXPlugin(CrashPlugin::class.java))
        BelmetorBackend.start(38080).use { backend ->
            Thread.getDefaultUncaughtExceptionHandler()!!
                .uncaughtException(Thread.currentThread(), IllegalStateException("boom"))

            val sent = JSONObject(backend.await("/crashes", 1, 5_000).single().body)
            assertTrue(sent.getString("title"), sent.getString("title").contains("boom"))
            // Takes only the crash whose message contains boom; single throws if there is none or
            // more than one.
            val (id, message) = storedCrashes().filterValues { "boom" in it }.entries.single()
            assertTrue(message.contains("IllegalStateException"))
            // Saved again once sent, the crash still has one state file (under the SDK's context, the app that first built it).
            val dir = DiskHelper.getIncidentSavingDirectory(Belmetor.getApplicationContext(), "crash", id)
            val end = System.currentTimeMillis() + 5_000
            // The file is rewritten when the crash is saved again, so a reading may catch it half written.
            while (!runCatching { JSONObject(File(dir, "crash.json").readText()).getBoolean("synced") }.getOrDefault(false) &&
                System.currentTimeMillis() < end) Thread.sleep(20)
            // Exactly one state file remains, so saving again replaced the earlier one rather than
            // adding another.
            assertEquals(1, dir.list { _, name -> name.startsWith("crash_state_") }!!.size)
        }
    }

    @Test
    fun aBlockedMainThreadIsOneAnrSentOnceWithTheHostsFileThatACrashSentMeanwhileCarriedToo() {
        // Setting up the app's activity puts the app in the foreground.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        BelmetorBackend.start(38080).use { backend ->
            // The features answer is what starts the watchdog while the app is in the foreground.
            fetchFeatures(backend, "{}")
            val cart = File(RuntimeEnvironment.getApplication().cacheDir, "cart.txt").apply { writeText("3 items") }
            Belmetor.addFileAttachment(Uri.fromFile(cart), "cart.txt")
            val anr = try {
                // single throws unless the blocked main thread produced exactly one ANR.
                blockMainThreadUntilAnr().single().also {
                    // A crash is sent while the ANR waits for a network.
                    Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
                }
            } finally {
                // The attachment is cleared even if no ANR comes, so later tests send no cart
                // file.
                SdkSettings.getInstance().clearAttachments()
            }
            // The crash sent while the ANR was held back carried the host's file.
            assertTrue(backend.await("/crashes/crash-1/attachments", 1, 5_000).single().body.contains("3 items"))

            // The device gets a network twice in a row: the cached ANRs (earlier tests' too) go, each once, in turn.
            val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
            repeat(2) { shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) } }
            shadowOf(Looper.getMainLooper()).idle()
            val end = System.currentTimeMillis() + 5_000
            // Waits up to 5 seconds for this ANR to leave the cache, then 300 ms more for its
            // follow-up requests.
            while (AnrCache.getAll().any { it.incidentId == anr.incidentId } && System.currentTimeMillis() < end) Thread.sleep(20)
            Thread.sleep(300)
            val sent = backend.received("/crashes/anr").map { JSONObject(it.body).getString("id") }
            // The incident id appears in exactly one ANR upload even though a network arrived
            // twice.
            assertEquals(1, sent.count { it == anr.incidentId })
            // The backend's id is taken from this ANR's place among the uploads, counted from 1:
            // if it was the third upload, its id is anr-3.
            val id = "anr-${sent.indexOf(anr.incidentId) + 1}"
            assertEquals(1, backend.received("/crashes/$id/state_logs").size)
            assertTrue(backend.received("/crashes/$id/attachments").single().body.contains("3 items"))
        }
    }

    @Test
    fun nonFatalsMatchingAFetchedIgnoreRuleAreDropped() {
        RuntimeEnvironment.getApplication() as MainApplication
        // Builds the shape the validator reads: an error object holding a name and a message.
        val error = { name: String, message: String -> JSONObject().put("error", JSONObject().put("name", name).put("message", message)) }
        // Without rules nothing is ignored.
        assertFalse(CrashLocator.ignoredNonFatalsValidator.matches(error("IOException", "timeout"), null))

        BelmetorBackend.start(38080).use {
            // The first rule pairs an exception name with a message pattern.
            fetchFeatures(it, """{"crashes":{"ignored_non_fatals":[{"en":"IOException","em_regex":"time.*"},{"en":""}]}}""")
        }
        val end = System.currentTimeMillis() + 5_000
        // The rules arrive asynchronously, so the test waits up to 5 seconds for them.
        while (!CrashLocator.getConfigurations().hasRules() && System.currentTimeMillis() < end) Thread.sleep(20)

        // A match needs both the name and the pattern. "timeout after 3 s" fits time.*,
        // "connection reset" does not, and the same message under another exception name does not
        // match either.
        assertTrue(CrashLocator.ignoredNonFatalsValidator.matches(error("IOException", "timeout after 3 s"), null))
        assertFalse(CrashLocator.ignoredNonFatalsValidator.matches(error("IOException", "connection reset"), null))
        assertFalse(CrashLocator.ignoredNonFatalsValidator.matches(error("IllegalStateException", "timeout"), null))
    }

    /**
     * Waits up to 5 seconds for rules, then gives up without failing and leaves the asserts to
     * fail.
     */
    private fun awaitRules() {
        val end = System.currentTimeMillis() + 5_000
        while (!CrashLocator.getConfigurations().hasRules() && System.currentTimeMillis() < end) Thread.sleep(20)
    }

    @Test
    fun aReportedNonFatalIsSentAndTheHostToldUnlessAnIgnoreRuleMatchesIt() {
        RuntimeEnvironment.getApplication() as MainApplication
        BelmetorBackend.start(38080).use { backend ->
            fetchFeatures(backend, """{"crashes":{"ignored_non_fatals":[{"en":"java.io.IOException"}]}}""")
            awaitRules()
            val sent = LinkedBlockingQueue<CrashMetadata>()
            // The callback runs when a crash is sent, and the queue hands its metadata to the test
            // thread.
            Belmetor.setOnCrashSentCallback { sent.put(it) }
            try {
                // The IOException is reported first and matches the rule, so it is never sent.
                Belmetor.reportNonFatal(BelmetorNonFatalException.Builder(IOException("timeout")).build())
                Belmetor.reportNonFatal(
                    BelmetorNonFatalException.Builder(IllegalStateException("checkout failed"))
                        .setUserAttributes(mapOf("plan" to "gold")).build(),
                )

                // !! fails if nothing is sent within 5 seconds. The first crash sent must be the
                // IllegalStateException, carrying its user attribute.
                val metadata = sent.poll(5, TimeUnit.SECONDS)!!
                assertEquals("Non-Fatal", metadata.errorType)
                assertEquals("java.lang.IllegalStateException", metadata.errorCode)
                assertEquals("gold", metadata.userAttributes!!["plan"])
                // Only one request reached /crashes, so the ignored non-fatal produced no upload.
                val request = JSONObject(backend.received("/crashes").single().body)
                assertEquals("NonFatalCrash", request.getString("type"))
            } finally {
                // The callback is removed even on failure, so it does not receive later tests'
                // crashes.
                Belmetor.setOnCrashSentCallback(null)
            }
        }
    }

    @Test
    fun aNonFatalsStateCarriesTheIdentifiedUserAndTheHostsLog() {
        RuntimeEnvironment.getApplication() as MainApplication
        BelmetorBackend.start(38080).use { backend ->
            Belmetor.identifyUser("Ada", "ada@example.com", "user-42")
            try {
                BelmetorLog.d("cart has 3 items")
                Belmetor.reportNonFatal(BelmetorNonFatalException.Builder(IllegalStateException("checkout failed")).build())

                val body = JSONObject(backend.await("/crashes", 1, 5_000).single().body)
                // state is itself a JSON string inside the body and has to be parsed again.
                val state = JSONObject(body.getString("state"))
                assertEquals("ada@example.com", state.getString("email"))
                assertEquals("Ada", state.getString("name"))
                assertTrue(state.getString("instabug_log"), state.getString("instabug_log").contains("cart has 3 items"))
            } finally {
                // Logging out in finally keeps this user off later tests' reports.
                Belmetor.logoutUser()
            }
        }
    }

    @Test
    fun aCrashsStateLogsAndAttachmentFollowItToTheIdTheBackendGaveIt() {
        RuntimeEnvironment.getApplication() as MainApplication
        BelmetorBackend.start(38080).use { backend ->
            val cart = File(RuntimeEnvironment.getApplication().cacheDir, "cart.txt").apply { writeText("3 items") }
            Belmetor.addFileAttachment(Uri.fromFile(cart), "cart.txt")
            BelmetorLog.d("checkout tapped")
            try {
                Thread.getDefaultUncaughtExceptionHandler()!!
                    .uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
            } finally {
                SdkSettings.getInstance().clearAttachments()
            }

            // The crash upload comes first; its logs and attachment then go under crash-1, the id
            // the backend returned for it.
            backend.await("/crashes", 1, 5_000)
            val logs = JSONObject(backend.await("/crashes/crash-1/state_logs", 1, 5_000).single().body)
            assertTrue(logs.getString("instabug_log"), logs.getString("instabug_log").contains("checkout tapped"))
            assertTrue(backend.await("/crashes/crash-1/attachments", 1, 5_000).single().body.contains("3 items"))
        }
    }

    @Test
    fun aCrashsLogsTheBackendRefusedGoOnTheNextNetworkActivation() {
        RuntimeEnvironment.getApplication() as MainApplication
        BelmetorBackend.start(38080).use { backend ->
            backend.failNext("/crashes/crash-1/state_logs", 500, "{}")
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
            // Waiting for the refused attempt makes sure the retry below is a separate, second
            // request.
            backend.await("/crashes/crash-1/state_logs", 1, 5_000)

            // The device gets a network.
            val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
            shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
            shadowOf(Looper.getMainLooper()).idle()
            // There are two requests in all: the refused one and the retry that the network
            // brought.
            assertEquals(2, backend.await("/crashes/crash-1/state_logs", 2, 5_000).size)
        }
    }

    @Test
    fun anAnrTheBackendTookWithoutAnIdStaysCachedAndSendsNoLogsUnderItsOwnId() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        BelmetorBackend.start(38080).use { backend ->
            fetchFeatures(backend, "{}")
            val anr = blockMainThreadUntilAnr().single()
            // Cached ANRs without a server token are the ones that upload on the next network,
            // including those from earlier tests.
            val unsent = AnrCache.getAll().count { it.temporaryServerToken == null }
            // Each of those uploads gets a 200 answer with no id, so this ANR is accepted without
            // one.
            repeat(unsent) { backend.failNext("/crashes/anr", 200, "{}") }
            val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
            shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
            shadowOf(Looper.getMainLooper()).idle()
            val uploads = { backend.received("/crashes/anr").map { JSONObject(it.body).getString("id") } }
            val end = System.currentTimeMillis() + 5_000
            // Waits up to 5 seconds for this ANR's upload, then 300 ms more for any follow-up.
            while (anr.incidentId !in uploads() && System.currentTimeMillis() < end) Thread.sleep(20)
            Thread.sleep(300)
            // No logs go under the incident's own id, and the ANR stays in the cache.
            assertEquals(0, backend.received("/crashes/${anr.incidentId}/state_logs").size)
            assertTrue(AnrCache.getAll().any { it.incidentId == anr.incidentId })
        }
    }
}
