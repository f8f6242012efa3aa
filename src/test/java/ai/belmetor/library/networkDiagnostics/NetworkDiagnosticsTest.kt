package ai.belmetor.library.networkDiagnostics

import ai.belmetor.library.networkDiagnostics.caching.SharedPrefsNetworkDiagnosticsCache
import ai.belmetor.library.networkDiagnostics.configuration.NetworkDiagnosticsConfigurationProvider
import ai.belmetor.library.networkDiagnostics.manager.NetworkDiagnosticsManager
import ai.belmetor.library.networkDiagnostics.model.NetworkDiagnostics
import ai.belmetor.library.networkDiagnostics.model.NetworkDiagnosticsCallback
import ai.belmetor.library.networkDiagnostics.model.NetworkDiagnosticsWrapper
import ai.belmetor.library.util.threading.PoolProvider
import com.mellador.MainApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class NetworkDiagnosticsTest {

    private val executor = PoolProvider.getInstance().orderedExecutor

    private fun reportsAfterADayWith(succeeded: Int, failed: Int): List<Triple<String, Int, Int>> {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        val cache = SharedPrefsNetworkDiagnosticsCache { app }
        val dayBefore = Date(System.currentTimeMillis() - 86_400_000L)
        cache.save(NetworkDiagnosticsWrapper(NetworkDiagnostics(dayBefore, succeeded, failed), NetworkDiagnostics(dayBefore)))
        val config = object : NetworkDiagnosticsConfigurationProvider {
            override var networkDiagnosticsEnabled = true
        }
        val manager = NetworkDiagnosticsManager(
            executor, config, cache, Executors.newSingleThreadScheduledExecutor(), { it.run() },
        )
        val reports = mutableListOf<Triple<String, Int, Int>>()
        val callback = NetworkDiagnosticsCallback { date, total, failures -> reports += Triple(date, total, failures) }
        manager.init()
        executor.submit("NetworkDiagnostics") {}.get()
        manager.reportDiagnostics(callback)
        // The day is reported once.
        manager.reportDiagnostics(callback)
        return reports
    }

    @Test
    fun aDayWithSeventyPercentFailuresIsReportedOnceTheNextDay() {
        val reports = reportsAfterADayWith(succeeded = 3, failed = 7)
        assertEquals(1, reports.size)
        assertEquals(10, reports[0].second)
        assertEquals(7, reports[0].third)
        assertEquals(reports[0].first, java.text.SimpleDateFormat("dd-MM-yyyy").format(Date(System.currentTimeMillis() - 86_400_000L)))
        assertEquals(emptyList<Any>(), reportsAfterADayWith(succeeded = 4, failed = 6))
    }
}
