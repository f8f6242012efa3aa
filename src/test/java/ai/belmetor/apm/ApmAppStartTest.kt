package ai.belmetor.apm

import ai.belmetor.apm.di.ServiceLocator
import ai.belmetor.library.core.eventbus.coreeventbus.IBGCoreEventPublisher
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import ai.belmetor.library.model.v3Session.SessionEvent
import ai.belmetor.library.sessionV3.manager.SessionV3Manager
import android.os.Looper
import com.mellador.MainApplication
import com.mellador.activity.MainActivity
import org.json.JSONObject
import org.junit.After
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
 * The app's first screens as APM records them. The SDK times activities of the application it was built with and
 * the first activity shown makes the cold launch: this class runs first in its JVM (tests run alphabetically).
 */
@RunWith(RobolectricTestRunner::class)
class ApmAppStartTest {

    @After
    fun accountDefault() {
        IBGCoreEventPublisher.post(IBGSdkCoreEvent.FeaturesFetched("""{"apm":{"enabled":false}}"""))
    }

    @Test
    fun aScreensUiTraceWithItsLoadingAndTheColdLaunchReachTheApmBackend() {
        RuntimeEnvironment.getApplication() as MainApplication
        BelmetorBackend.start(38080).use { backend ->
            IBGCoreEventPublisher.post(
                IBGSdkCoreEvent.FeaturesFetched(
                    """{"apm":{"enabled":true,"ui":{"enabled":true,"screen_loading":{"enabled":true}},"launches":{"cold":true}}}""",
                ),
            )
            Thread.sleep(200)
            // The first screen makes the cold launch and starts the session.
            val first = Robolectric.buildActivity(MainActivity::class.java).setup()
            val end = System.currentTimeMillis() + 5_000
            while (ServiceLocator.getSessionHandler().currentSession == null && System.currentTimeMillis() < end) Thread.sleep(20)
            val second = Robolectric.buildActivity(MainActivity::class.java).setup()
            shadowOf(Looper.getMainLooper()).idle()
            second.pause()
            first.pause()
            // With every screen stopped the session ends and is sent.
            first.stop()
            second.stop()

            val session = JSONObject(backend.await("/apm/sessions", 1, 10_000).first().body)
                .getJSONArray("sessions").getJSONObject(0)
            val traces = session.getJSONObject("uis").getJSONArray("uil")
            val trace = (0 until traces.length()).map { traces.getJSONObject(it) }.last()
            assertEquals("MainActivity", trace.getString("n"))
            assertTrue(trace.getJSONObject("sl").toString(), trace.getJSONObject("sl").getLong("dmus") > 0)
            assertEquals("cold", session.getJSONArray("al").getJSONObject(0).getString("t"))
            // The app in the background runs a session of its own: it ends and goes too, leaving no APM session.
            SessionV3Manager.onEvent(SessionEvent.StopEvent())
            backend.await("/apm/sessions", 2, 5_000)
            Thread.sleep(200)
        }
    }
}
