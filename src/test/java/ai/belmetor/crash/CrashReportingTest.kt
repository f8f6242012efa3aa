package ai.belmetor.crash

import ai.belmetor.anr.cache.AnrCache
import ai.belmetor.commons.caching.DiskHelper
import ai.belmetor.crash.di.CrashLocator
import ai.belmetor.library.Belmetor
import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.core.eventbus.coreeventbus.IBGCoreEventPublisher
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import ai.belmetor.library.internal.storage.cache.db.DatabaseManager
import com.mellador.MainApplication
import com.mellador.activity.MainActivity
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
import standin.BelmetorBackend

@RunWith(RobolectricTestRunner::class)
class CrashReportingTest {
    @After
    fun dropIgnoreRules() {
        // The crash settings outlive the test.
        CrashLocator.getConfigurations().setExcludedList(emptyList<Any>())
    }

    private fun storedCrashMessages(): List<String> = storedCrashColumn("crash_message")

    private fun storedCrashIds(): List<String> = storedCrashColumn("crash_id")

    private fun storedCrashColumn(column: String): List<String> {
        val db = DatabaseManager.getInstance().openDatabase()
        try {
            db.query("crashes_table", arrayOf(column), null, null, null, null, null).use { cursor ->
                return List(cursor.count) { cursor.moveToPosition(it); cursor.getString(0) }
            }
        } finally {
            db.close()
        }
    }

    @Test
    fun anUncaughtCrashIsStoredAndSentToTheBackend() {
        RuntimeEnvironment.getApplication() as MainApplication
        assertNotNull(InstabugCore.getXPlugin(CrashPlugin::class.java))
        BelmetorBackend.start(38080).use { backend ->
            Thread.getDefaultUncaughtExceptionHandler()!!
                .uncaughtException(Thread.currentThread(), IllegalStateException("boom"))

            val sent = JSONObject(backend.await("/crashes", 1, 5_000).single().body)
            assertTrue(sent.getString("title"), sent.getString("title").contains("boom"))
            assertEquals(1, storedCrashMessages().size)
            assertTrue(storedCrashMessages().single().contains("IllegalStateException"))
            // Saved again once sent, the crash still has one state file (under the SDK's context, the app that first built it).
            val dir = DiskHelper.getIncidentSavingDirectory(Belmetor.getApplicationContext(), "crash", storedCrashIds().single())
            val end = System.currentTimeMillis() + 5_000
            while (File(dir, "crash.json").let { !it.exists() || !JSONObject(it.readText()).optBoolean("synced") } &&
                System.currentTimeMillis() < end) Thread.sleep(20)
            assertEquals(1, dir.list { _, name -> name.startsWith("crash_state_") }!!.size)
        }
    }

    @Test
    fun aBlockedMainThreadIsCachedAsAnAnr() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // The features update is what starts the watchdog while the app is in the foreground.
        IBGCoreEventPublisher.post(IBGSdkCoreEvent.Features.Updated)
        // The main looper is not idled, so the watchdog's tick never runs.
        val end = System.currentTimeMillis() + 12_000
        while (AnrCache.count() == 0 && System.currentTimeMillis() < end) Thread.sleep(100)
        assertEquals(1, AnrCache.count())
    }

    @Test
    fun nonFatalsMatchingAFetchedIgnoreRuleAreDropped() {
        RuntimeEnvironment.getApplication() as MainApplication
        val error = { name: String, message: String -> JSONObject().put("error", JSONObject().put("name", name).put("message", message)) }
        // Without rules nothing is ignored.
        assertFalse(CrashLocator.ignoredNonFatalsValidator.matches(error("IOException", "timeout"), null))

        IBGCoreEventPublisher.post(
            IBGSdkCoreEvent.FeaturesFetched("""{"crashes":{"ignored_non_fatals":[{"en":"IOException","em_regex":"time.*"},{"en":""}]}}"""),
        )
        val end = System.currentTimeMillis() + 5_000
        while (!CrashLocator.getConfigurations().hasRules() && System.currentTimeMillis() < end) Thread.sleep(20)

        assertTrue(CrashLocator.ignoredNonFatalsValidator.matches(error("IOException", "timeout after 3 s"), null))
        assertFalse(CrashLocator.ignoredNonFatalsValidator.matches(error("IOException", "connection reset"), null))
        assertFalse(CrashLocator.ignoredNonFatalsValidator.matches(error("IllegalStateException", "timeout"), null))
    }
}
