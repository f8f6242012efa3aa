package app.events2

import android.Manifest
import android.location.Location
import android.location.LocationManager
import com.mellador.MainApplication
import com.mellador.TestMainApplication
import com.mellador.awaitValue
import com.mellador.startReactApp
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ForterSdkTest {
    private val app get() = RuntimeEnvironment.getApplication() as MainApplication

    private fun awaitActive() {
        val deadline = System.currentTimeMillis() + 10_000
        while (SdkStateHolder.stateFlow().value != ServiceState.ACTIVE && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        assertEquals(ServiceState.ACTIVE, SdkStateHolder.stateFlow().value)
    }

    @Test
    fun theAppStartsTheSdkAgainstItsServer() {
        awaitActive()
        assertTrue(TestMainApplication.sdkBackend.received.any { it.method == "GET" && it.path == "/mobile/config" })
    }

    @Test
    fun anErrorEventReachesTheServer() {
        awaitActive()
        // In the background the SDK holds its buffer; the started activity brings the app to the foreground.
        startReactApp()
        SdkClient.INSTANCE.sendErrorEvent("boom", "trace")
        val deadline = System.currentTimeMillis() + 10_000
        while (TestMainApplication.sdkBackend.received.none { it.body.contains("boom") } && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        val error = TestMainApplication.sdkBackend.received.single { it.body.contains("boom") }
        assertEquals("POST", error.method)
    }

    @Test
    fun getForterTokenRejectsWithoutATokenAndResolvesItOnceSet() {
        val rn = startReactApp()
        val token = app.forterToken
        assertTrue(!token.isNullOrEmpty())
        assertEquals(token, rn.invokeNativeMethod("ForterModule", "getForterToken").awaitValue())

        app.forterToken = null
        val rejected = rn.invokeNativeMethod("ForterModule", "getForterToken")
        assertTrue(rejected.await(5000) && rejected.isRejected)
        assertEquals("no_token", rejected.code)
    }

    @Test
    fun locationUpdatesForwardsTheLastFixOnlyWithPermission() {
        awaitActive()
        val rn = startReactApp()
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 52.37; longitude = 4.89 }
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
        val plugin = SdkClient.INSTANCE.dataPlugins!!.lazyValue.value[DeviceInfoPlugin::class.java] as DeviceInfoPlugin

        rn.invokeNativeMethod("ForterModule", "locationUpdates", null)
        assertNull(plugin.lastLocation)

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        rn.invokeNativeMethod("ForterModule", "locationUpdates", null)
        assertEquals(fix, plugin.lastLocation)
    }

}
