package com.mellador.belmetor

import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.diagnostics.IBGDiagnostics
import ai.belmetor.library.diagnostics.diagnostics_db.DiagnosticsDbManager
import ai.belmetor.library.diagnostics.sdkEvents.di.SdkEventsServiceLocator
import ai.belmetor.library.diagnostics.sdkEvents.mappers.SdkEventsRequestMapper
import ai.belmetor.library.internal.storage.cache.dbv2.IBGWhereArg
import com.mellador.MainApplication
import com.mellador.leaveApp
import com.mellador.startAppSession
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.BelmetorBackend

@RunWith(RobolectricTestRunner::class)
class DiagnosticsTest {

    private fun db() = DiagnosticsDbManager.getInstance()

    /**
     * Returns the ids of non_fatal rows whose message equals the given text; use closes the
     * cursor.
     */
    private fun nonFatalIds(message: String): List<Long> =
        db().query("non_fatal", arrayOf("id"), "message = ?", listOf(IBGWhereArg(message, false)), null, null, null)!!
            .use { c -> generateSequence { if (c.moveToNext()) c.getLong(0) else null }.toList() }

    /**
     * Counts the occurrence rows linked to the given non_fatal id.
     */
    private fun occurrences(id: Long): Int =
        db().query("non_fatal_occurrence", null, "non_fatal_id = ?", listOf(IBGWhereArg("$id", false)), null, null, null)!!
            .use { it.count }

    /**
     * Every call creates the exception on this same line, so the two SDK reports below share a
     * throw site and are expected to collapse into one non_fatal row.
     */
    private fun sameSiteError() = IllegalStateException("boom")

    @Test
    fun theSdksNonFatalsAreStoredOncePerSiteWithEveryOccurrence() {
        RuntimeEnvironment.getApplication() as MainApplication
        // Reported by the host's code, not the SDK's: logged only.
        IBGDiagnostics.reportNonFatal(sameSiteError(), "from the host")
        InstabugCore.reportError(sameSiteError(), "from the sdk")
        InstabugCore.reportError(sameSiteError(), "from the sdk")

        // Storage happens off this thread, so this waits up to 5 seconds for both occurrences to
        // appear.
        val deadline = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < deadline &&
            nonFatalIds("from the sdk").sumOf { occurrences(it) } < 2
        ) {
            Thread.sleep(20)
        }
        val ids = nonFatalIds("from the sdk")
        assertEquals(1, ids.size)
        assertEquals(2, occurrences(ids[0]))
        assertTrue(nonFatalIds("from the host").isEmpty())
    }

    @Test
    fun sdkEventsCountedBeforeASessionAreSentWhenItStartsAndLeaveTheStore() {
        BelmetorBackend.start(38080).use { backend ->
            leaveApp()
            // Two logEvent calls should add up to a count of 2, and logEventImmediately adds 3 at
            // once.
            IBGDiagnostics.logEvent("test_event")
            IBGDiagnostics.logEvent("test_event")
            IBGDiagnostics.logEventImmediately("test_immediate", 3)
            // Counted in memory until the session starts.
            assertFalse(SdkEventsServiceLocator.cache.getAllEvents().any { it.key == "test_event" })
            startAppSession()

            // Waits for one request to /diagnostics; its sdk_events array holds key and count
            // pairs, turned here into a map.
            val sent = JSONObject(backend.await("/diagnostics", 1, 5_000).single().body).getJSONArray("sdk_events")
            val counts = (0 until sent.length()).associate {
                sent.getJSONObject(it).let { e -> e.getString("key") to e.getInt("count") }
            }
            assertEquals(2, counts["test_event"])
            assertEquals(3, counts["test_immediate"])
            // The counts sent leave the store.
            val stored = { SdkEventsServiceLocator.cache.getAllEvents().filter { it.key.startsWith("test_") }.sumOf { it.count } }
            // The store is cleared asynchronously after sending, so this polls for up to 5
            // seconds.
            val end = System.currentTimeMillis() + 5_000
            while (stored() > 0 && System.currentTimeMillis() < end) Thread.sleep(20)
            assertEquals(0, stored())
        }

        // With SDK events off, nothing is counted and nothing is sent.
        SdkEventsServiceLocator.configurations.isEnabled = false
        // finally turns events back on so the disabled flag cannot leak into later tests.
        try {
            IBGDiagnostics.logEventImmediately("test_off", 1)
            // Returns the request parameter and a flag; with nothing stored, the flag is true and
            // the parameter's array is empty.
            val (offParameter, offNothingPending) = SdkEventsRequestMapper().toRequestParameter()
            assertTrue(offNothingPending)
            assertEquals(0, offParameter.value.length())
        } finally {
            SdkEventsServiceLocator.configurations.isEnabled = true
        }
        // Even the immediate event is not counted while events are off.
        assertFalse(SdkEventsServiceLocator.cache.getAllEvents().any { it.key == "test_off" })
    }
}
