package ai.belmetor.apm

import ai.belmetor.apm.di.InterceptorsServiceLocator
import ai.belmetor.apm.di.ServiceLocator
import ai.belmetor.apm.networkinterception.APMNetworkLogWrapper
import ai.belmetor.bug.view.actionList.service.ReportCategoriesJob
import ai.belmetor.library.BelmetorSdk
import com.mellador.MainApplication
import com.mellador.fetchFeatures
import java.util.Date
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.BelmetorBackend

/**
 * APM from the app's start: what a session records reaches the APM backend stand-in when the session ends, as far as
 * the account allows.
 */
@RunWith(RobolectricTestRunner::class)
class ApmSyncTest {

    /**
     * The SDK outlives the test: APM goes back to the account default (off), and the report categories the sessions
     * here fetched are fetched again by the next session.
     */
    @After
    fun accountDefault() {
        // The features fetch needs a backend to answer it, so a short-lived one is started just to
        // send APM off.
        BelmetorBackend.start(38080).use { features(it, """{"enabled":false}""") }
        ReportCategoriesJob.getInstance().invalidateCategories()
    }

    /**
     * Places the given APM JSON under the "apm" key of a features response. For example,
     * {"enabled":false} becomes {"apm":{"enabled":false}}.
     */
    private fun features(backend: BelmetorBackend, apm: String) = fetchFeatures(backend, """{"apm":$apm}""")

    /**
     * Session start completes asynchronously. This helper polls every 20 ms for up to 10 s for the
     * handler's current session and reports whether one appeared. The third test depends on it
     * returning false while the account has APM off.
     */
    private fun startSession(): Boolean {
        BelmetorSdk.getInstance().startSession()
        val end = System.currentTimeMillis() + 10_000
        while (ServiceLocator.getSessionHandler().currentSession == null && System.currentTimeMillis() < end) Thread.sleep(20)
        return ServiceLocator.getSessionHandler().currentSession != null
    }

    @Test
    fun aSessionsNetworkTraceCustomSpanAndFlowReachTheApmBackend() {
        RuntimeEnvironment.getApplication() as MainApplication
        BelmetorBackend.start(38080).use { backend ->
            run {
                features(backend, """{"enabled":true,"network":{"enabled":true},"custom_spans":{"enabled":true},"app_flows":{"enabled":true}}""")
                assertTrue(startSession())
                // A request's log as the OkHttp interceptor makes and stores it.
                APMNetworkLogWrapper().apply {
                    url = "https://api.example/orders"
                    method = "GET"
                    responseCode = 201
                    insert(null, InterceptorsServiceLocator.okHttpSanitizer)
                }
                // The span's start and end are 250 ms apart, which the session reports in
                // microseconds, hence the dmus of 250_000 checked below.
                APM.addCompletedCustomSpan("checkout", Date(1_000), Date(1_250))
                APM.startFlow("purchase")
                APM.setFlowAttribute("purchase", "plan", "gold")
                Thread.sleep(5)
                APM.endFlow("purchase")
                // Gives the span and flow time to be recorded before the session is ended.
                Thread.sleep(500)
                // The request's log is stored on its own ordered thread: the session ends after it is.
                CountDownLatch(1).also { stored -> ServiceLocator.postNetworkLog { stored.countDown() } }.await(5, TimeUnit.SECONDS)
                BelmetorSdk.getInstance().endSession()

                // await waits up to 5 s for one request on the path. single fails the test if more
                // than one arrived.
                val body = JSONObject(backend.await("/apm/sessions", 1, 5_000).single().body)
                val session = body.getJSONArray("sessions").getJSONObject(0)
                assertEquals(201, session.getJSONArray("nl").getJSONObject(0).getInt("response_code"))
                assertEquals(250_000L, session.getJSONObject("css").getJSONArray("csl").getJSONObject(0).getLong("dmus"))
                assertEquals("gold", session.getJSONArray("afs").getJSONObject(0).getJSONObject("attrs").getString("plan"))
            }
        }
    }

    @Test
    fun spansRecordedBeforeTheSessionAreAllCountedInIt() {
        RuntimeEnvironment.getApplication() as MainApplication
        BelmetorBackend.start(38080).use { backend ->
            features(backend, """{"enabled":true,"custom_spans":{"enabled":true,"store_limit":2}}""")
            // Ends any running session, so the spans below are recorded while there is none.
            BelmetorSdk.getInstance().endSession()
            Thread.sleep(300)
            assertNull(ServiceLocator.getSessionHandler().currentSession)
            // Three spans against a store_limit of 2.
            listOf("a", "b", "c").forEach { APM.addCompletedCustomSpan(it, Date(0), Date(5)) }
            Thread.sleep(300)
            // Counts the earlier posts, so the await below waits specifically for the one this
            // session adds.
            val before = backend.received("/apm/sessions").size
            assertTrue(startSession())
            Thread.sleep(300)
            BelmetorSdk.getInstance().endSession()
            // Three spans counted, two kept by the store: one is reported lost.
            val css = JSONObject(backend.await("/apm/sessions", before + 1, 5_000).last().body).getJSONArray("sessions")
                .let { it.getJSONObject(it.length() - 1).getJSONObject("css") }
            assertEquals(2, css.getJSONArray("csl").length())
            // The store kept 2 of the 3 spans, and dcsl reports the dropped one: 3 − 2 = 1.
            assertEquals(1, css.optInt("dcsl"))
        }
    }

    @Test
    fun withoutTheAccountsApmNoSessionIsKeptAndAFailedSyncIsSentAgain() {
        RuntimeEnvironment.getApplication() as MainApplication
        BelmetorBackend.start(38080).use { backend ->
            features(backend, """{"enabled":false}""")
            // Enabling APM locally does not start a session while the account's features have it
            // off, as the null check below asserts.
            APM.setEnabled(true)
            startSession()
            assertNull(ServiceLocator.getSessionHandler().currentSession)
            BelmetorSdk.getInstance().endSession()

            features(backend, """{"enabled":true,"custom_spans":{"enabled":true}}""")
            // The next sync is answered with 500, so the session holding the "search" span remains
            // stored for a later sync.
            backend.failNext("/apm/sessions", 500, "{}")
            startSession()
            APM.addCompletedCustomSpan("search", Date(0), Date(5))
            Thread.sleep(300)
            BelmetorSdk.getInstance().endSession()
            // This counts the failed post. The next session's end then sends the stored session
            // again, together with its own.
            backend.await("/apm/sessions", 1, 5_000)
            Thread.sleep(300)
            startSession()
            BelmetorSdk.getInstance().endSession()
            val resent = JSONObject(backend.await("/apm/sessions", 2, 5_000)[1].body).getJSONArray("sessions")
            // The second post carries two sessions, with the one whose sync failed first.
            assertEquals(2, resent.length())
            assertEquals("search", resent.getJSONObject(0).getJSONObject("css").getJSONArray("csl").getJSONObject(0).getString("n"))
        }
    }
}
