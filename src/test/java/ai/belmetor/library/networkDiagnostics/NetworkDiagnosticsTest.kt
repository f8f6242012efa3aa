package ai.belmetor.library.networkDiagnostics

import ai.belmetor.library.Belmetor
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator
import ai.belmetor.library.networkv2.NetworkManager
import ai.belmetor.library.networkv2.RequestResponse
import ai.belmetor.library.networkv2.request.Request
import ai.belmetor.library.settings.FeaturesFetcher
import ai.belmetor.library.util.threading.PoolProvider
import android.os.Looper
import com.mellador.MainApplication
import java.util.TimeZone
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.BelmetorBackend

@RunWith(RobolectricTestRunner::class)
class NetworkDiagnosticsTest {

    private object NoCallbacks : Request.Callbacks<RequestResponse, Throwable> {
        override fun onSucceeded(response: RequestResponse?) {}
        override fun onFailed(error: Throwable?) {}
    }

    private var hoursAhead = 0

    private fun settle() = PoolProvider.getInstance().orderedExecutor.submit("NetworkDiagnostics") {}.get()

    /**
     * The app starts on another day: the zone moves on, so the day the counts were kept under is over, and the start
     * loads them as the last active day (the test's SDK lives on, so the start's call is made here).
     */
    private fun startOnTheNextDay() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+${++hoursAhead}:30"))
        CoreServiceLocator.networkDiagnosticsManager.init()
        settle()
    }

    /** A day of ten SDK requests, [failing] of them failing; what the host's callback is told the next day. */
    private fun reportsAfterADayWith(backend: BelmetorBackend, failing: Int): List<Pair<Int, Int>> {
        startOnTheNextDay()
        repeat(failing) { backend.failNext("/first_seen", 500, "") }
        // Counts are stored five at a time.
        repeat(10) { NetworkManager().doRequestOnSameThread(1, Request.Builder().endpoint("/first_seen").build(), NoCallbacks) }
        settle()
        startOnTheNextDay()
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
                backend.putFeatures("""{"network_diagnostics_callback":true}""")
                FeaturesFetcher().start()
                backend.await("/features", 1, 5_000)
                // The answer is applied on the core's networking thread.
                val applied = CountDownLatch(1)
                PoolProvider.getNetworkingSingleThreadExecutorService("CORE").execute { applied.countDown() }
                applied.await()
                // Requests counted since the last five are stored 10 s after the last one.
                Thread.sleep(10_500)
                settle()

                assertEquals(listOf(10 to 7), reportsAfterADayWith(backend, failing = 7))
                assertEquals(emptyList<Pair<Int, Int>>(), reportsAfterADayWith(backend, failing = 6))
            }
        } finally {
            TimeZone.setDefault(zone)
        }
    }
}
