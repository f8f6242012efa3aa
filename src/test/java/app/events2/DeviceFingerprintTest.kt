package app.events2

import android.os.Build
import com.mellador.TestMainApplication
import com.mellador.startReactApp
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class DeviceFingerprintTest {
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
    }

    @Test
    fun theStartupBurstSendsTheFingerprintWithTheFieldsItsConfigSwitchesOn() {
        startReactApp()
        val client = SdkClient.INSTANCE
        waitFor { client.validateState(false) && SdkStateHolder.stateFlow().value == ServiceState.ACTIVE }
        // The SDK starts its plugins and publishes its configuration once per process (other tests may have replaced
        // it): the configuration fetched from the server is published again, and the startup burst sent again from
        // the plugin the start built.
        RuntimeConfiguration.holder.set(client.remoteConfig!!)
        val received = TestMainApplication.sdkBackend.received
        val before = received.size
        val burst = client.dataPlugins!!.lazyValue.value[GestureCollector::class.java]!!
        fun fingerprints() = received.drop(before).filter { it.body.contains("\"deviceInfo\"") }.map { JSONObject(it.body).getJSONObject("data") }
        burst.start()
        waitFor { fingerprints().isNotEmpty() }

        val data = fingerprints().first()
        assertEquals("Android", data.getString("platform"))
        assertEquals(Build.VERSION.RELEASE, data.getString("osVersion"))
        assertEquals(Build.VERSION.SDK_INT, data.getInt("osApiLevel"))
        assertEquals(Runtime.getRuntime().availableProcessors(), data.getInt("cpuCount"))
        assertEquals(TimeZone.getDefault().id, data.getString("timeZoneName"))
        assertTrue(data.getString("displayResolution").matches(Regex("\\d+,\\d+")))
        // The SDK lives for the whole test JVM, so an earlier test may have sent the install's first fingerprint; its
        // installation id is kept for the next ones, which are not first runs.
        burst.start()
        waitFor { fingerprints().size > 1 }
        assertFalse(fingerprints()[1].getBoolean("isFirstRun"))
        assertEquals(data.getString("installationId"), fingerprints()[1].getString("installationId"))
        // Switched off, or not named by the configuration: left out.
        assertFalse(data.has("deviceName"))
        assertFalse(data.has("kernelInfo"))
    }
}
