/*
 * Covers shared parts of the crash-reporting SDK inside a Robolectric app. The diagnostics
 * reporter caches events by key while diagnostics are on. The session linker groups incident ids
 * per session into a "cd" payload. The exit-info extractor reads ActivityManager exit records. The
 * crash folders keep one directory per session and remove old ones only after every watcher
 * agrees. The SDK is reached through static locators, so a flag changed in one test is restored
 * for the tests after it.
 */
package com.mellador.belmetor

import ai.belmetor.commons.DefaultExitInfoExtractor
import ai.belmetor.commons.caching.CrashesCacheDir
import ai.belmetor.commons.caching.DiskHelper
import ai.belmetor.commons.diagnostics.DiagnosticsPlugin
import ai.belmetor.commons.diagnostics.di.DiagnosticsLocator
import ai.belmetor.commons.diagnostics.event.CalibrationDiagnosticEvent
import ai.belmetor.commons.isAnr
import ai.belmetor.commons.isValid
import ai.belmetor.commons.models.Incident
import ai.belmetor.commons.models.IncidentMetadata
import ai.belmetor.commons.session.SessionLinker
import ai.belmetor.library.Belmetor
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import ai.belmetor.library.diagnostics.sdkEvents.di.SdkEventsServiceLocator
import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.mellador.MainApplication
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class CommonsTest {

    /**
     * A minimal incident for the linker; the linked ids asserted below show that its metadata uuid
     * is the string it was given.
     */
    private class Seen(override val type: Incident.Type, id: String) : Incident {
        override val metadata = IncidentMetadata.Factory.create(id)
        override fun getSavingDirOnDisk(ctx: Context) = File(ctx.cacheDir, id())
        private fun id() = metadata.uuid
    }

    /**
     * Events reach the cache asynchronously, so this polls for up to 3 seconds; it returns false
     * if the key never shows up, and each negative check waits out the full 3 seconds.
     */
    private fun cached(key: String): Boolean {
        val deadline = System.currentTimeMillis() + 3000
        while (System.currentTimeMillis() < deadline) {
            if (SdkEventsServiceLocator.cache.getAllEvents().any { it.key == key }) return true
            Thread.sleep(20)
        }
        return false
    }

    /**
     * Builds an incident type whose reporting predicate answers a fixed value, so a test decides
     * whether the incident wants the event.
     */
    private fun incidentType(name: String, reporting: Boolean) = object : CalibrationDiagnosticEvent.IncidentType {
        override val diagnosticsName = name
        override val reportingPredicate = { reporting }
    }

    @Test
    fun diagnosticsEventsAreCountedOnlyWhileEnabledAndWantedByTheirIncident() {
        RuntimeEnvironment.getApplication() as MainApplication
        // The SDK keeps the context it was built with (the first test's application).
        val connectivity = Belmetor.getApplicationContext()!!.getSystemService(ConnectivityManager::class.java)!!
        // Gives the active network the internet capability so the SDK sees a connection while
        // events are reported.
        shadowOf(connectivity).setNetworkCapabilities(
            connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also {
                shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            },
        )
        val reporter = DiagnosticsLocator.getReporter()
        // The cached key joins the diagnostics name and the action with an underscore:
        // "test_crash" and "captured" give "test_crash_captured".
        reporter.report(CalibrationDiagnosticEvent(incidentType("test_crash", true), "captured"))
        assertTrue(cached("test_crash_captured"))

        // Its predicate answers false, so this event is not expected in the cache.
        reporter.report(CalibrationDiagnosticEvent(incidentType("test_unwanted", false), "captured"))
        // The features response switches diagnostics off.
        DiagnosticsPlugin().onCoreEvent(IBGSdkCoreEvent.FeaturesFetched("""{"is_crash_diagnostics_available":false}"""))
        assertFalse(DiagnosticsLocator.getConfigProvider().isEnabled)
        reporter.report(CalibrationDiagnosticEvent(incidentType("test_off", true), "captured"))
        assertFalse(cached("test_unwanted_captured") || cached("test_off_captured"))
        // Turns diagnostics back on so later tests in the same process see them enabled.
        DiagnosticsLocator.getConfigProvider().isEnabled = true
    }

    @Test
    fun incidentsLinkToTheirSessionAsTheCdPayload() {
        var session: String? = null
        // The linker reads the session through the lambda at each link call, so changing the
        // variable moves later incidents to another session; while it is null, the "lost" incident
        // joins no session.
        val linker = SessionLinker { session }
        linker.link(Seen(Incident.Type.FatalCrash, "lost"), 1)
        session = "s1"
        linker.link(Seen(Incident.Type.FatalCrash, "a"), 1)
        linker.link(Seen(Incident.Type.ANR, "c"), 1)
        session = "s2"
        linker.link(Seen(Incident.Type.NonFatalCrash, "n"), 1)

        // s3 has nothing linked but still gets an entry with empty data; s2 is not requested, so
        // it is absent.
        val data = linker.collectSessionsData(listOf("s1", "s3"))
        assertEquals(setOf("s1", "s3"), data.keys)
        assertEquals("cd", data.getValue("s1").featureKey)
        // The fatal crash is listed under "f" and the ANR under "anr"; the non-fatal linked to s2
        // does not appear here.
        assertEquals("""{"f":["a"],"anr":["c"]}""", data.getValue("s1").featureData.toString())
        assertEquals("{}", data.getValue("s3").featureData.toString())

        linker.dropSessionData(listOf("s1"))
        assertEquals("{}", linker.collectSessionsData(listOf("s1")).getValue("s1").featureData.toString())
    }

    @Test
    fun exitRecordsOfTheMainProcessAreReadWithTheirTraceOldestFirst() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        val shadow = shadowOf(app.getSystemService(ActivityManager::class.java))
        // Each record carries the trace text "trace <time>" so the stream can be checked, and the
        // cached importance, which the extractor reports as background.
        fun record(time: Long, process: String, reason: Int) = ApplicationExitInfoBuilder.newBuilder()
            .setTimestamp(time).setProcessName(process).setReason(reason)
            .setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED)
            .setTraceInputStream("trace $time".byteInputStream()).build()
        shadow.addApplicationExitInfo(record(100, app.packageName, ApplicationExitInfo.REASON_ANR))
        shadow.addApplicationExitInfo(record(200, "${app.packageName}:remote", ApplicationExitInfo.REASON_ANR))
        shadow.addApplicationExitInfo(record(300, app.packageName, ApplicationExitInfo.REASON_CRASH))

        // With 50 as the start, all three records come back, oldest first, including the one from
        // the ":remote" process.
        val infos = DefaultExitInfoExtractor().extractSince(app, 50).exitInfoList
        assertEquals(listOf(100L, 200L, 300L), infos.map { it.timestamp })
        // Only the first record is a valid ANR: the second is an ANR from another process and the
        // third is a crash.
        val anrs = infos.filter { it.isAnr && it.isValid }
        assertEquals(listOf(100L), anrs.map { it.timestamp })
        assertTrue(anrs[0].metadata.isBackground)
        assertEquals("trace 100", anrs[0].stream()!!.bufferedReader().readText())
        // A limit of 2 caps the result at two records.
        assertEquals(2, DefaultExitInfoExtractor().extract(app, 2)!!.size)
    }

    @Test
    fun crashReportsLiveInTheirOwnHiddenFolderWithOneDirectoryPerSession() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        // The crashes folder holds a .nomedia marker, and an incident directory is named type_id:
        // "ANR" and "7" give ANR_7.
        val crashes = DiskHelper.getCrashesInternalDirectory(app)
        assertEquals("crash-reports", crashes.name)
        assertTrue(File(crashes, ".nomedia").exists())
        assertEquals(File(crashes, "ANR_7"), DiskHelper.getIncidentSavingDirectory(app, "ANR", "7"))

        val sessions = CrashesCacheDir { app }
        // Setting a new current session turns the previous one, "old", into an old session
        // directory.
        sessions.setCurrentSessionId("old")
        sessions.setCurrentSessionId("now")
        assertEquals(listOf("old"), sessions.getOldSessionsDirectories().map { it.name })
        val startFile = CrashesCacheDir.getSessionStartTimeFile(sessions.getCurrentSessionDirectory()!!)!!
        // The start-time file is named with a positive number followed by "-sst".
        assertTrue(startFile.name.substringBefore("-sst").toLong() > 0)

        // Old sessions go once every watcher consented.
        sessions.addWatcher(1)
        sessions.addWatcher(2)
        // With only watcher 1 agreeing, the old directory stays.
        sessions.consentOnCleansing(1)
        assertEquals(1, sessions.getOldSessionsDirectories().size)
        sessions.consentOnCleansing(2)
        assertTrue(sessions.getOldSessionsDirectories().isEmpty())
        // After the cleanup, watcher 1 has no consent record left, so the query answers null.
        assertEquals(null, sessions.queryWatcherConsent(1))
    }
}
