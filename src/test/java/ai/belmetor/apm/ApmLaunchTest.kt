package ai.belmetor.apm

import ai.belmetor.apm.di.ServiceLocator
import ai.belmetor.library.BelmetorSdk
import ai.belmetor.library.util.threading.PoolProvider
import android.os.Looper
import com.mellador.MainApplication
import com.mellador.activity.MainActivity
import com.mellador.fetchFeatures
import java.util.concurrent.CountDownLatch
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.BelmetorBackend

/**
 * The app's screens as APM records them. The first activity the SDK sees makes the cold launch: no test running
 * before this one (tests run alphabetically) shows an activity.
 */
@RunWith(RobolectricTestRunner::class)
class ApmLaunchTest {

    @Test
    fun aScreensUiTraceWithItsLoadingAndTheColdLaunchReachTheApmBackend() {
        RuntimeEnvironment.getApplication() as MainApplication
        BelmetorBackend.start(38080).use { backend ->
            fetchFeatures(backend, """{"apm":{"enabled":true,"ui":{"enabled":true,"screen_loading":{"enabled":true}},"launches":{"cold":true}}}""")
            // The first screen makes the cold launch and starts the session.
            Robolectric.buildActivity(MainActivity::class.java).setup()
            val end = System.currentTimeMillis() + 5_000
            while (ServiceLocator.getSessionHandler().currentSession == null && System.currentTimeMillis() < end) Thread.sleep(20)
            val second = Robolectric.buildActivity(MainActivity::class.java).setup()
            shadowOf(Looper.getMainLooper()).idle()
            second.pause()
            // The pause ends the screen's trace on the APM's ui-traces thread: let it run before the session ends.
            val ended = CountDownLatch(1)
            PoolProvider.getSingleThreadExecutor("ui-traces-executor").execute { ended.countDown() }
            ended.await()
            // The session's end sends it.
            BelmetorSdk.getInstance().startSession()
            BelmetorSdk.getInstance().endSession()

            val session = JSONObject(backend.await("/apm/sessions", 1, 10_000).single().body)
                .getJSONArray("sessions").getJSONObject(0)
            val traces = session.getJSONObject("uis").getJSONArray("uil")
            val trace = traces.getJSONObject(traces.length() - 1)
            assertEquals("MainActivity", trace.getString("n"))
            assertTrue(trace.getJSONObject("sl").toString(), trace.getJSONObject("sl").getLong("dmus") > 0)
            assertEquals("cold", session.getJSONArray("al").getJSONObject(0).getString("t"))
            fetchFeatures(backend, """{"apm":{"enabled":false}}""")
        }
    }
}
