/*
 * Checks that the battery, network and orientation readings of DeviceStatsCollector serialize into
 * timeline JSON with the expected values. The device state is faked through Robolectric with a
 * sticky battery broadcast and cellular capabilities for the active network. Both are set on the
 * SDK's own context before the collector reads them.
 */
package ai.belmetor.library.sessionprofiler

import ai.belmetor.library.Belmetor
import ai.belmetor.library.sessionprofiler.model.timeline.TimelineEntry
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import com.mellador.MainApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class DeviceStatsCollectorTest {

    @Test
    fun theTimelineRecordsBatteryConnectivityAndOrientation() {
        RuntimeEnvironment.getApplication() as MainApplication
        // The SDK reads the device through the context it was built with.
        val context = Belmetor.getApplicationContext()!!
        // The broadcast is sticky, so a later read of ACTION_BATTERY_CHANGED finds this intent
        // without a live receiver; a level of 45 on a scale of 100 is 45 percent.
        context.sendStickyBroadcast(
            Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING),
        )
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val cellular = ShadowNetworkCapabilities.newInstance()
        shadowOf(cellular).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        // The cellular capabilities are attached to whatever network is currently active, so the
        // collector's read sees cellular.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, cellular)

        val collector = DeviceStatsCollector()
        val entries = listOf<TimelineEntry>(collector.getBatteryInfo(), collector.getNetworkInfo(), collector.getDisplayOrientation())
        // Times are set to 0, 1 and 2 by position, so each JSON entry's t can be checked.
        entries.forEachIndexed { second, entry -> entry.time = second.toDouble() }
        val timeline = TimelineEntry.toJsonArray(entries)

        // v is 45 percent, from level 45 over scale 100.
        assertEquals(45.0, timeline.getJSONObject(0).getDouble("v"), 0.001)
        // A charging status is expected to be reported as plugged.
        assertTrue(timeline.getJSONObject(0).getBoolean("plugged"))
        assertEquals("Cellular", timeline.getJSONObject(1).getString("v"))
        assertEquals("portrait", timeline.getJSONObject(2).getString("v"))
        // The third entry's t is the index 2 set above.
        assertEquals(2.0, timeline.getJSONObject(2).getDouble("t"), 0.0)
    }
}
