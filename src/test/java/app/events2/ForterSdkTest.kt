package app.events2

import android.Manifest
import android.content.Intent
import android.location.Location
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.tracking.TrackType
import android.location.LocationManager
import com.mellador.MainApplication
import com.mellador.TestMainApplication
import com.mellador.awaitValue
import com.mellador.startReactApp
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import standin.SdkBackend

@RunWith(RobolectricTestRunner::class)
class ForterSdkTest {
    private val backend = TestMainApplication.sdkBackend

    /**
     * The SDK lives as long as the JVM, while Robolectric turns its clock back for each test: an alarm left by an
     * earlier test would never go off, so each test starts as a fresh process would, with none pending.
     */
    @Before
    fun noAlarmPending() {
        synchronized(SdkClient.INSTANCE) { SdkClient.INSTANCE.bufferAlarmSet = false }
    }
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
        assertTrue(backend.received.any { it.method == "GET" && it.path == "/mobile/config" })
        // Tracking is on for the site the app started the SDK with, and only for it.
        val siteId = app.getString(com.mellador.R.string.forter_site_id)
        assertTrue(ForterSdk.getInstance().isTrackEnabled(TrackType.REFERRER, siteId))
        assertFalse(ForterSdk.getInstance().isTrackEnabled(TrackType.REFERRER, "another-site"))
    }

    /**
     * Waits until the stand-in got a body containing [text]; with [clockRuns] the SDK's clock runs meanwhile, so its
     * buffer alarm goes off.
     */
    private fun awaitReceived(text: String, clockRuns: Boolean = true): List<SdkBackend.Received> {
        val deadline = System.currentTimeMillis() + 10_000
        while (backend.received.none { it.body.contains(text) } && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(if (clockRuns) 100L else 0L, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        return backend.received.filter { it.body.contains(text) }
    }

    @Test
    fun anErrorEventReachesTheServer() {
        awaitActive()
        // In the background the SDK holds its buffer; the started activity brings the app to the foreground.
        startReactApp()
        SdkClient.INSTANCE.sendErrorEvent("boom", "trace")
        assertEquals("POST", awaitReceived("boom").single().method)
    }

    @Test
    fun anEventSentOfflineIsDeliveredWhenConnectivityReturns() {
        awaitActive()
        startReactApp()
        val manager = app.getSystemService(ConnectivityManager::class.java)!!
        val online = manager.activeNetworkInfo
        // The SDK registered its receiver on the application of the test that first started it; the system's
        // broadcast is handed to a receiver of that class here.
        fun connectivityChanged() = ConnectivityReceiver().onReceive(app, Intent(ConnectivityManager.CONNECTIVITY_ACTION))

        backend.available = false
        shadowOf(manager).setActiveNetworkInfo(null)
        connectivityChanged()
        val buffer = (SdkClient.INSTANCE.eventService as EventPipeline2).eventBufferCompat.buffer
        val flushedBefore = buffer.lastFlushMillis
        SdkClient.INSTANCE.sendErrorEvent("sent offline", null)
        // The buffer alarm goes off and the send fails: the event stays buffered, and no alarm is left.
        val deadline = System.currentTimeMillis() + 10_000
        while (!(buffer.events.isNotEmpty() && buffer.lastFlushMillis > flushedBefore && !SdkClient.INSTANCE.bufferAlarmSet) &&
            System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        assertTrue(buffer.events.isNotEmpty() && backend.received.none { it.body.contains("sent offline") })

        backend.available = true
        shadowOf(manager).setActiveNetworkInfo(online)
        val internet = ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, internet)
        connectivityChanged()
        // Delivered by the connectivity change itself, before any alarm could go off.
        assertEquals(1, awaitReceived("sent offline", clockRuns = false).size)
    }

    @Test
    fun analyticsPixelsCarryTheSiteDeviceAndAdvertisingIds() {
        awaitActive()
        startReactApp()
        // The configuration's pixel is sent once the SDK is active, with its three markers filled.
        val deadline = System.currentTimeMillis() + 10_000
        while (backend.received.none { it.path.startsWith("/pixel/") } && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        val (site, device, advertising) = backend.received.first { it.path.startsWith("/pixel/") }.path.removePrefix("/pixel/").split("/")
        assertEquals(app.getString(com.mellador.R.string.forter_site_id), site)
        assertTrue(device.isNotBlank() && !device.startsWith("error") && !device.contains("#"))
        assertTrue(advertising, advertising.matches(Regex("[0-9a-f-]{36}")))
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
