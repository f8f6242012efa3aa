/*
 * Robolectric tests for how a features answer from the local backend configures the SDK. They
 * cover token mapping, failed or malformed features fetches, feature flag mode and limit, the
 * signing experiment, and the device performance class with the limits it trims. Each test starts
 * the backend on port 38080 and feeds it answers through fetchFeatures. It then reads the
 * resulting state back from the service locators, the core shared preferences, or the requests the
 * backend received.
 */
package ai.belmetor.library.settings

import ai.belmetor.library.Belmetor
import ai.belmetor.library.featuresflags.di.FeaturesFlagServiceLocator
import ai.belmetor.library.featuresflags.model.BelmetorFeatureFlag
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator
import ai.belmetor.library.internal.sharedpreferences.getCorePreferences
import ai.belmetor.library.logoutrestart.LogoutRestartSetting
import ai.belmetor.library.networkv2.NetworkManager
import ai.belmetor.library.networkv2.RequestResponse
import ai.belmetor.library.networkv2.authorization.ispx.SigningExperiment
import ai.belmetor.library.networkv2.authorization.ispx.SigningImplementation
import ai.belmetor.library.networkv2.request.Request
import ai.belmetor.library.performanceclassification.DeviceClassifier
import ai.belmetor.library.performanceclassification.DevicePerformanceManager
import ai.belmetor.library.tokenmapping.TokenMappingServiceLocator
import com.mellador.MainApplication
import com.mellador.fetchFeatures
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.BelmetorBackend

/** The features the start fetches from the backend, and the jobs they configure. */
@RunWith(RobolectricTestRunner::class)
class FeaturesTest {

    /**
     * These callbacks ignore the outcome; the tests check what the backend received instead of the
     * response.
     */
    private object NoCallbacks : Request.Callbacks<RequestResponse, Throwable> {
        override fun onSucceeded(response: RequestResponse?) {}
        override fun onFailed(error: Throwable?) {}
    }

    /**
     * Polls for up to 5 seconds and then asserts, so a condition that is never met fails here
     * without a message.
     */
    private fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(condition())
    }


    @Test
    fun aMappedTokenIsFetchedWhenTheBackendTurnsMappingOnAndGoesWithRequestsUntilItTurnsItOff() {
        RuntimeEnvironment.getApplication() as MainApplication
        val configs = TokenMappingServiceLocator.getTokenMappingConfigs()
        BelmetorBackend.start(38080).use { backend ->
            backend.mapToken("BELMETOR_APP_TOKEN", "MAPPED_TOKEN")
            fetchFeatures(backend, """{"token_mapping":true}""")
            val mappingRequest = backend.await("/mapped_token", 1, 5_000).last()
            // The mapping request itself still carries the original token.
            assertEquals("BELMETOR_APP_TOKEN", mappingRequest.header(NetworkManager.APP_TOKEN_HEADER))
            until { configs.mappedAppToken == "MAPPED_TOKEN" }

            // A request that names no token of its own goes with the mapped one.
            NetworkManager().doRequestOnSameThread(1, Request.Builder().endpoint("/first_seen").build(), NoCallbacks)
            assertEquals("MAPPED_TOKEN", backend.received("/first_seen").last().header(NetworkManager.APP_TOKEN_HEADER))

            fetchFeatures(backend, """{"token_mapping":false}""")
            // Turning mapping off clears the mapped token to an empty string, and
            // getAvailableAppToken falls back to the original token.
            assertFalse(configs.isTokenMappingEnabled)
            assertEquals("", configs.mappedAppToken)
            assertEquals("BELMETOR_APP_TOKEN", configs.getAvailableAppToken())
        }
    }

    @Test
    fun aFailedOrMalformedFeaturesAnswerLeavesTheFeaturesAsTheyWere() {
        RuntimeEnvironment.getApplication() as MainApplication
        val configs = TokenMappingServiceLocator.getTokenMappingConfigs()
        BelmetorBackend.start(38080).use { backend ->
            fetchFeatures(backend, """{"token_mapping":true}""")
            // failNext makes the next features request answer 500, so the answer with
            // token_mapping false is never applied.
            backend.failNext("/features", 500, "busy")
            fetchFeatures(backend, """{"token_mapping":false}""")
            assertTrue(configs.isTokenMappingEnabled)
            // An unparseable body is ignored in the same way, but a valid empty object is applied,
            // and its missing key reads as mapping off.
            fetchFeatures(backend, "not json")
            assertTrue(configs.isTokenMappingEnabled)
            fetchFeatures(backend, "{}")
            assertFalse(configs.isTokenMappingEnabled)
        }
    }

    @Test
    fun theBackendsModeAndLimitGateAndTrimTheHostsFeatureFlags() {
        RuntimeEnvironment.getApplication() as MainApplication
        val manager = FeaturesFlagServiceLocator.getFeatureFlagsManager()
        BelmetorBackend.start(38080).use { backend ->
            fetchFeatures(backend, """{"feature_flags":{"mode":1,"limit":2}}""")
            // Three flags against a limit of 2 means that a, the first one added, is the one cut.
            manager.addFlags(BelmetorFeatureFlag("a", "1"), BelmetorFeatureFlag("b"), BelmetorFeatureFlag("c", "3"))
            // The store keeps the newest flags up to the backend's limit.
            until { manager.getFlags(1f) == listOf(BelmetorFeatureFlag("b"), BelmetorFeatureFlag("c", "3")) }

            fetchFeatures(backend, """{"feature_flags":{"mode":0}}""")
            // Mode 0 turns feature flags off: nothing is added, cleared or read.
            manager.addFlags(BelmetorFeatureFlag("d"))
            manager.clearAll()
            // In mode 0, getFlags yields null rather than an empty list.
            until { manager.getFlags(1f) == null }
            // The empty answer restores the default mode, and b and c come back because the mode-0
            // calls left the store untouched.
            fetchFeatures(backend, "{}")
            assertEquals(listOf(BelmetorFeatureFlag("b"), BelmetorFeatureFlag("c", "3")), manager.getFlags(1f))
            manager.clearAll()
            // clearAll now takes effect, and the enabled store reports an empty list, not null.
            until { manager.getFlags(1f) == emptyList<BelmetorFeatureFlag>() }
        }
    }

    @Test
    fun theSigningExperimentFollowsTheShareTheBackendRollsForThisDevice() {
        RuntimeEnvironment.getApplication() as MainApplication
        BelmetorBackend.start(38080).use { backend ->
            fetchFeatures(backend, """{"ispx_signing":1.0}""")
            assertEquals(SigningImplementation.ISPX, SigningExperiment().resolveValue())
            fetchFeatures(backend, """{"ispx_signing":0}""")
            assertEquals(SigningImplementation.TOKEN, SigningExperiment().resolveValue())
        }
    }

    @Test
    fun theDeviceClassFromTheBackendTrimsLimitsAndItsRolledShareIsKept() {
        RuntimeEnvironment.getApplication() as MainApplication
        // The override list below is keyed by this device's model hash, so the answer marks
        // exactly this device as a low class device.
        val device = DeviceClassifier(Belmetor.getApplicationContext()!!).deviceModelHash
        val limits = CoreServiceLocator.limitConstraintApplier
        // This device's draw, rolled at an earlier start (a draw of 0 would count as not rolled yet).
        getCorePreferences()!!.edit()
            .putString("DEVICE_PERFORMANCE_CLASS_PERCENTAGE", """{"sdk_value":0.42,"be_value":0.5}""").commit()
        // The draw is saved with commit, which writes before returning, so it is in place before
        // the features answer is handled.
        BelmetorBackend.start(38080).use { backend ->
            fetchFeatures(
                backend,
                """{"diagnostics":{"dv_perf":{"dv_perf_class":1.0,"dv_perf_class_low_limit":0.5,
                    "dv_perf_class_override":{"low_perf_device":[$device]}}},"logout_restart_session":true}""",
            )
            // The rolled share is kept with the backend's new share.
            val rolled = JSONObject(getCorePreferences()!!.getString("DEVICE_PERFORMANCE_CLASS_PERCENTAGE", null)!!)
            // be_value follows the new dv_perf_class of 1.0, while sdk_value keeps the stored draw
            // of 0.42.
            assertEquals(1.0, rolled.getDouble("be_value"), 0.0)
            assertEquals(0.42, rolled.getDouble("sdk_value"), 0.0)
            assertTrue(SettingsManager.getInstance().isFeatureEnabled("DEVICE_PERFORMANCE_CLASS", false))
            // Overridden as a low-class device: limits are cut to the low share.
            assertEquals(50, limits.applyConstraints(100))
            // The same answer's logout_restart_session flag is applied along with the class.
            assertTrue(LogoutRestartSetting.isEnabled)

            // The next start applies the stored class before any answer.
            SdkSettings.getInstance().setZoom(1f)
            // checkDevicePerformance applies the class again from preferences without any new
            // answer, still trimming 100 to 50.
            DevicePerformanceManager.checkDevicePerformance()
            assertEquals(50, limits.applyConstraints(100))

            // A share of 0 switches the class off on every device, and the limits are whole again.
            fetchFeatures(backend, """{"diagnostics":{"dv_perf":{"dv_perf_class":0}}}""")
            // The default passed in is true, so a false result means the stored setting is off,
            // not merely absent.
            assertFalse(SettingsManager.getInstance().isFeatureEnabled("DEVICE_PERFORMANCE_CLASS", true))
            assertEquals(100, limits.applyConstraints(100))
            // The device's draw survives the class being switched off.
            assertEquals(0.42, JSONObject(getCorePreferences()!!.getString("DEVICE_PERFORMANCE_CLASS_PERCENTAGE", null)!!).getDouble("sdk_value"), 0.0)
            // This answer has no logout_restart_session key, so that setting falls back to off.
            assertFalse(LogoutRestartSetting.isEnabled)
            // The stored low-device preference is removed as well.
            assertFalse(getCorePreferences()!!.contains("ibg_low_devices_performance_class"))
        }
    }
}
