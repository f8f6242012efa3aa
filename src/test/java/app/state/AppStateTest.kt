/*
 * Checks three kinds of app state through Robolectric's shadows. The first is a mobile UID derived
 * from the IMEI and kept in a database. The second is the foreground and lifecycle values driven
 * by activity transitions and memory trims. The third is the connectivity state fed by network
 * callbacks.
 */
package app.state

import android.Manifest
import android.content.ComponentCallbacks2
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import app.device.DeviceIdProvider
import com.mellador.MainApplication
import com.mellador.activity.MainActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

@RunWith(RobolectricTestRunner::class)
class AppStateTest {
    private val app get() = RuntimeEnvironment.getApplication() as MainApplication

    /**
     * Clears the in-memory UID and opens a new store on the same database name. The next read must
     * then come from disk, as after a restart.
     */
    private fun openStore() {
        UidStorage.cachedUid = null
        UidStorage.keyValueDatabase = UserIdStore(UidDatabaseHelper(app, 1)).also { it.databaseName = "ftr_uid.db" }
    }

    @Test
    fun mobileUidIsMadeOnceAndReadBackAfterTheStoreRestarts() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val telephony = shadowOf(app.getSystemService(TelephonyManager::class.java))
        telephony.setImei("490154203237518")
        openStore()
        val uid = DeviceIdProvider.getDeviceId(app)!!
        // With READ_PHONE_STATE granted above, the UID is the digit 1 followed by the hash of the
        // IMEI.
        assertEquals("1" + SdkStateCheck.hash("490154203237518"), uid)

        // Another identifier after the restart does not replace the stored UID.
        telephony.setImei("000000000000000")
        openStore()
        assertEquals(uid, DeviceIdProvider.getDeviceId(app))
    }

    @Test
    fun activityTrackerReportsForegroundAndBackground() {
        assertTrue(AppRegistry.register(app))
        // Forcing the background value first shows that the foreground value comes from the
        // activity setup.
        AppState.stateValue().setValue(StateKey.ON_BACKGROUND)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(StateKey.ON_FOREGROUND, AppState.stateValue().value)
        assertEquals(LifecycleEvent.ON_RESUMED, AppState.lifecycleValue().value!!.state)
        val latest = runBlocking { withTimeout(5000) { ForegroundMonitor.instance.foregroundFlow().first() } }
        assertEquals(StateKey.ON_FOREGROUND, latest.first)

        controller.pause().stop()
        assertEquals(LifecycleEvent.ON_STOPPED, AppState.lifecycleValue().value!!.state)
        assertEquals(controller.get(), AppState.lifecycleValue().value!!.activity.get())
        // TRIM_MEMORY_RUNNING_LOW leaves the state alone even after the activity stopped, while
        // TRIM_MEMORY_UI_HIDDEN sets it to background.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW)
        assertNotEquals(StateKey.ON_BACKGROUND, AppState.stateValue().value)
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
        assertEquals(StateKey.ON_BACKGROUND, AppState.stateValue().value)
    }

    @Test
    fun connectivityFollowsTheSystem() {
        assertTrue(AppLifecycle.isAvailable(app))
        // The callbacks the app registered with the shadow ConnectivityManager are called
        // directly, in place of system network changes.
        val callbacks = shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks
        val network = ShadowNetwork.newInstance(7)

        callbacks.forEach { it.onAvailable(network) }
        assertEquals(ConnectivityStatus(ConnectivityAvailability.AVAILABLE, network), NetworkMonitor.state2.value)
        // With the state AVAILABLE, awaitAvailable(0) returns true. After onLost the same call
        // returns false.
        assertTrue(runBlocking { NetworkMonitor.awaitAvailable(0) })

        callbacks.forEach { it.onLost(network) }
        assertEquals(ConnectivityAvailability.LOST, NetworkMonitor.state2.value.availability)
        assertFalse(runBlocking { NetworkMonitor.awaitAvailable(0) })
    }
}
