/*
 * Runs the SDK's networking against BelmetorBackend on port 38080, with the app started under
 * Robolectric. startApp boots MainApplication and returns the SDK's context. sdkPreferences reads
 * the private preferences field of SettingsPreferences by reflection, so tests can seed and read
 * the push-token flags. callbacks turns a request's success or failure into the value of a
 * CompletableFuture. The tests cover first-seen fetching, push-token upload success and failure,
 * retrying on a 5xx versus failing at once on a 4xx, and how a 429 answer feeds a RateLimiter.
 */
package ai.belmetor.library.networkv2

import ai.belmetor.library.Belmetor
import ai.belmetor.library.firstseen.FirstSeenManager
import ai.belmetor.library.internal.orchestrator.PushTokenUploadAction
import ai.belmetor.library.networkv2.limitation.RateLimitedFeature
import ai.belmetor.library.networkv2.limitation.RateLimiter
import ai.belmetor.library.networkv2.request.Request
import ai.belmetor.library.settings.SettingsManager
import ai.belmetor.library.settings.SettingsPreferences
import ai.belmetor.library.util.DeviceStateProvider
import android.content.Context
import android.content.SharedPreferences
import com.mellador.MainApplication
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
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
class BackendTest {
    private fun startApp(): Context {
        RuntimeEnvironment.getApplication() as MainApplication
        // The !! fails the test at once if the SDK holds no application context after start.
        return Belmetor.getApplicationContext()!!
    }

    /** The SDK's own preference file (it keeps the first application's). */
    private fun sdkPreferences(): SharedPreferences =
        SettingsPreferences::class.java.getDeclaredField("preferences")
            .apply { isAccessible = true }
            .get(SettingsPreferences.getInstance()) as SharedPreferences

    /**
     * Both outcomes complete the same future, so callers cast the result to RequestResponse or to
     * whichever exception type they expect.
     */
    private fun callbacks(result: CompletableFuture<Any?>) = object : Request.Callbacks<RequestResponse, Throwable> {
        override fun onSucceeded(response: RequestResponse?) {
            result.complete(response)
        }

        override fun onFailed(error: Throwable?) {
            result.complete(error)
        }
    }

    @Test
    fun firstSeenAsksForTheAppVersionWithTheTokenAndStoresTheAnswer() {
        val context = startApp()
        BelmetorBackend.start(38080).use { backend ->
            SettingsManager.getInstance().lastAppVersion = null
            // lastAppVersion was cleared just before, so the stored value checked below can only
            // come from this fetch.
            FirstSeenManager.getInstance().fetchFirstSeen(true)

            // Waits up to 5 s for the /first_seen request; single fails if none or more than one
            // arrived.
            val request = backend.await("/first_seen", 1, 5_000).single()
            assertEquals("GET", request.method)
            assertEquals(DeviceStateProvider.getAppVersion(context), request.header("app-version"))
            // The app token header is expected to carry the configured token string.
            assertEquals("BELMETOR_APP_TOKEN", request.header(NetworkManager.APP_TOKEN_HEADER))
            val end = System.currentTimeMillis() + 5_000
            // The answer is stored asynchronously, so the loop polls every 20 ms for up to 5 s
            // before the assertion.
            while (SettingsManager.getInstance().lastAppVersion == null && System.currentTimeMillis() < end) Thread.sleep(20)
            assertEquals(DeviceStateProvider.getAppVersion(context), SettingsManager.getInstance().lastAppVersion)
        }
    }

    @Test
    fun theStoredPushTokenIsPostedAndMarkedSent() {
        startApp()
        val prefs = sdkPreferences()
        // commit writes synchronously, so the token is in place before the upload action reads it.
        prefs.edit().putString("ibg_push_notification_token", "push-123").commit()
        BelmetorBackend.start(38080).use { backend ->
            PushTokenUploadAction().run()

            // There is no wait here: the test expects PushTokenUploadAction.run to have sent the
            // request by the time it returns.
            val request = backend.received("/push_token").single()
            assertEquals("POST", request.method)
            assertEquals("push-123", JSONObject(request.body).getString("push_token"))
            // The default is false, so the check passes only if the SDK stored true.
            assertTrue(prefs.getBoolean("ibg_push_notification_token_sent", false))
        }
    }

    @Test
    fun aFailedAnswerLeavesThePushTokenUnsent() {
        startApp()
        val prefs = sdkPreferences()
        prefs.edit().putString("ibg_push_notification_token", "push-123").commit()
        BelmetorBackend.start(38080).use { backend ->
            backend.failNext("/push_token", 400, "{\"error\":\"bad token\"}")
            PushTokenUploadAction().run()

            // Only one request arrives, so a 400 on this upload is not retried.
            assertEquals(1, backend.received("/push_token").size)
            // The default is true, so this passes only if the SDK explicitly stored false.
            assertFalse(prefs.getBoolean("ibg_push_notification_token_sent", true))
        }
    }

    @Test
    fun aRetriedEndpointIsSentAgainAfterAServerErrorButAClientErrorFailsAtOnce() {
        startApp()
        BelmetorBackend.start(38080).use { backend ->
            backend.failNext("/bugs", 503, "busy")
            val retried = CompletableFuture<Any?>()
            // The callback may fire on another thread, hence the timed get.
            NetworkManager().doRequest("CORE", 1, Request.Builder().endpoint("/bugs").method("POST").build(), callbacks(retried))
            val answer = retried.get(10, TimeUnit.SECONDS) as RequestResponse
            assertEquals(200, answer.responseCode)
            // Two requests arrived: the one answered with 503, then the retry that got 200.
            assertEquals(2, backend.received("/bugs").size)

            backend.failNext("/first_seen", 404, "missing")
            val failed = CompletableFuture<Any?>()
            NetworkManager().doRequest("CORE", 1, Request.Builder().endpoint("/first_seen").build(), callbacks(failed))
            // The 404 arrives as a RequestException whose requestCode is the HTTP status.
            assertEquals(404, (failed.get(5, TimeUnit.SECONDS) as RequestException).requestCode)
            // Only one request arrived, so a 4xx is not retried.
            assertEquals(1, backend.received("/first_seen").size)
        }
    }

    @Test
    fun aRateLimitedAnswerHoldsTheFeatureBackUntilASuccess() {
        startApp()
        BelmetorBackend.start(38080).use { backend ->
            backend.failNext("/sessions/s1/replay/logs", 429, "{\"period\":60}")
            val result = CompletableFuture<Any?>()
            NetworkManager().doRequestOnSameThread(1, Request.Builder().endpoint("/sessions/s1/replay/logs").method("POST").build(), callbacks(result))
            // The untimed get relies on doRequestOnSameThread having completed the callback before
            // it returned.
            val error = result.get() as RateLimitedException
            assertEquals(60, error.period)

            val dropped = mutableListOf<String>()
            // Items the limiter holds back are passed to the lambda and recorded in dropped.
            val limiter = RateLimiter.Factory.create<String>(RateLimitedFeature.SESSION_REPLAY) { dropped.add(it) }
            // inspect accepts the rate-limit error as a limit, and the final list shows it dropped
            // s1.
            assertTrue(limiter.inspect(error, "s1"))
            // While the limit holds, applyIfPossible drops s2 and returns true.
            assertTrue(limiter.applyIfPossible("s2"))
            // A plain 500 error is not taken as a limit, so s3 is not dropped.
            assertFalse(limiter.inspect(RequestException(500), "s3"))
            limiter.reset()
            // After reset nothing is held back, so s4 passes through.
            assertFalse(limiter.applyIfPossible("s4"))
            // Only s1 and s2 were dropped, in that order.
            assertEquals(listOf("s1", "s2"), dropped)
        }
    }
}
