package com.mellador.belmetor

import ai.belmetor.library.BelmetorSdk
import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.diagnostics.IBGDiagnostics
import ai.belmetor.library.diagnostics.diagnostics_db.DiagnosticsDbManager
import ai.belmetor.library.diagnostics.sdkEvents.di.SdkEventsServiceLocator
import ai.belmetor.library.diagnostics.sdkEvents.mappers.SdkEventsRequestMapper
import ai.belmetor.library.internal.storage.cache.dbv2.IBGWhereArg
import com.mellador.MainApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DiagnosticsTest {

    private fun db() = DiagnosticsDbManager.getInstance()

    private fun nonFatalIds(message: String): List<Long> =
        db().query("non_fatal", arrayOf("id"), "message = ?", listOf(IBGWhereArg(message, false)), null, null, null)!!
            .use { c -> generateSequence { if (c.moveToNext()) c.getLong(0) else null }.toList() }

    private fun occurrences(id: Long): Int =
        db().query("non_fatal_occurrence", null, "non_fatal_id = ?", listOf(IBGWhereArg("$id", false)), null, null, null)!!
            .use { it.count }

    private fun sameSiteError() = IllegalStateException("boom")

    @Test
    fun theSdksNonFatalsAreStoredOncePerSiteWithEveryOccurrence() {
        RuntimeEnvironment.getApplication() as MainApplication
        // Reported by the host's code, not the SDK's: logged only.
        IBGDiagnostics.reportNonFatal(sameSiteError(), "from the host")
        InstabugCore.reportError(sameSiteError(), "from the sdk")
        InstabugCore.reportError(sameSiteError(), "from the sdk")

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
    fun sdkEventsAreCountedStoredWhenASessionStartsAndMappedForSync() {
        RuntimeEnvironment.getApplication() as MainApplication
        IBGDiagnostics.logEvent("test_event")
        IBGDiagnostics.logEvent("test_event")
        IBGDiagnostics.logEventImmediately("test_immediate", 3)
        // Counted in memory until the session starts.
        assertFalse(SdkEventsServiceLocator.cache.getAllEvents().any { it.key == "test_event" })
        BelmetorSdk.getInstance().endSession()
        BelmetorSdk.getInstance().startSession()

        val (parameter, nothingPending) = SdkEventsRequestMapper().toRequestParameter()
        val counts = (0 until parameter.value.length()).associate {
            parameter.value.getJSONObject(it).let { e -> e.getString("key") to e.getInt("count") }
        }
        assertEquals("sdk_events", parameter.key)
        assertFalse(nothingPending)
        assertEquals(2, counts["test_event"])
        assertEquals(3, counts["test_immediate"])

        // With SDK events off, nothing is counted and nothing is sent.
        SdkEventsServiceLocator.configurations.isEnabled = false
        try {
            IBGDiagnostics.logEventImmediately("test_off", 1)
            val (offParameter, offNothingPending) = SdkEventsRequestMapper().toRequestParameter()
            assertTrue(offNothingPending)
            assertEquals(0, offParameter.value.length())
        } finally {
            SdkEventsServiceLocator.configurations.isEnabled = true
        }
        assertFalse(SdkEventsServiceLocator.cache.getAllEvents().any { it.key == "test_off" })
    }
}
