package ai.belmetor.library.networkDiagnostics

import ai.belmetor.library.Belmetor
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator
import ai.belmetor.library.util.threading.PoolProvider
import android.os.Looper
import com.mellador.MainApplication
import com.mellador.fetchFeatures
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.BelmetorBackend

@RunWith(RobolectricTestRunner::class)
class NetworkDiagnosticsTest {

    private var hoursAhead = 0

    /** Waits for the SDK's diagnostics tasks, with a bound so that a write that never ends fails the test. */
    private fun settle() {
        try {
            PoolProvider.getInstance().orderedExecutor.submit("NetworkDiagnostics") {}.get(30, TimeUnit.SECONDS)
        } catch (e: TimeoutException) {
            throw AssertionError("the SDK's network diagnostics tasks did not end within 30 s", e)
        }
    }

    /**
     * The app starts on another day: the zone moves on, so the day the counts were kept under is over, and the start
     * loads them as the last active day (the test's SDK lives on, so the start's call is made here).
     */
    private fun startOnTheNextDay() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+${++hoursAhead}:30"))
        CoreServiceLocator.networkDiagnosticsManager.init()
        settle()
    }

    /** A day of ten push tokens the host gives, [failing] of their uploads failing; what the host is told the next day. */
    private fun reportsAfterADayWith(backend: BelmetorBackend, failing: Int): List<Pair<Int, Int>> {
        startOnTheNextDay()
        repeat(failing) { backend.failNext("/push_token", 500, "") }
        val before = backend.received("/push_token").size
        // Counts are stored five at a time.
        repeat(10) { Belmetor.setPushNotificationToken("token-$hoursAhead-$it") }
        backend.await("/push_token", before + 10, 5_000)
        // Each answer is counted on the upload's IO thread once it is read.
        Thread.sleep(500)
        settle()
        startOnTheNextDay()
        return reportsToTheHost()
    }

    private fun reportsToTheHost(): List<Pair<Int, Int>> {
        val reports = mutableListOf<Pair<Int, Int>>()
        Belmetor.setNetworkDiagnosticsCallback { _, total, failures -> reports += total to failures }
        settle()
        shadowOf(Looper.getMainLooper()).idle()
        return reports
    }

    @Test
    fun aDayWithSeventyPercentOfTheSdksRequestsFailingIsToldToTheHostTheNextDay() {
        RuntimeEnvironment.getApplication() as MainApplication
        val zone = TimeZone.getDefault()
        try {
            BelmetorBackend.start(38080).use { backend ->
                // The backend lets the SDK count its requests.
                fetchFeatures(backend, """{"network_diagnostics_callback":true}""")
                // Requests counted since the last five are stored 10 s after the last one.
                Thread.sleep(10_500)
                settle()

                assertEquals(listOf(10 to 7), reportsAfterADayWith(backend, failing = 7))
                // Started again the same day, the app does not tell the host of that day twice.
                CoreServiceLocator.networkDiagnosticsManager.init()
                settle()
                assertEquals(emptyList<Pair<Int, Int>>(), reportsToTheHost())
                assertEquals(emptyList<Pair<Int, Int>>(), reportsAfterADayWith(backend, failing = 6))
            }
        } finally {
            TimeZone.setDefault(zone)
        }
    }
}
