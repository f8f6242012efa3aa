package app.events2

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.BatteryManager
import android.os.Environment
import android.os.StatFs
import org.json.JSONObject

object DeviceInfoReader {
    /** The last battery broadcast: level in percent, status, plug, health and temperature. */
    @JvmStatic
    fun batteryInfo(context: Context): JSONObject {
        val info = JSONObject()
        val intent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED)) ?: return info
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        if (level >= 0 && scale > 0) info.put("level", level * 100 / scale)
        info.put("status", intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1))
        info.put("plugged", intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1))
        info.put("health", intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1))
        info.put("temperature", intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1))
        return info
    }

    /** The package that opens web links by default; null when none is chosen or the SDK has no context. */
    @JvmStatic
    fun defaultBrowser(): String? {
        val context = SdkClient.INSTANCE.context ?: return null
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://"))
        return context.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
            ?.activityInfo?.packageName
            ?.takeUnless { it == "android" }
    }

    /** The root of the shared external storage; null when it is not mounted. */
    @JvmStatic
    fun externalStoragePath(context: Context): String? =
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            Environment.getExternalStorageDirectory()?.path
        } else {
            null
        }

    /** Free bytes on the partition holding path. */
    @JvmStatic
    fun availableCapacity(path: String): Long = StatFs(path).availableBytes

    /** Total bytes of the partition holding path. */
    @JvmStatic
    fun storageCapacity(path: String): Long = StatFs(path).totalBytes
}
