/*
 * Takes on-demand snapshots of device state for the session profiler: battery level and charging,
 * network transport and carrier, RAM use, display orientation and external storage use. The
 * application context and system services are resolved lazily and reused. Their initializers throw
 * NullContextException when there is no context. Most getters build a fresh entry and fall back to
 * -1 values or preset defaults when a service or reading is missing. The network type comes from
 * capabilities on API 29 and up, and from legacy network info below that. Unit conversion is done
 * in the companion.
 */
package ai.belmetor.library.sessionprofiler

import ai.belmetor.library.BuildFieldsProvider
import ai.belmetor.library.Belmetor
import ai.belmetor.library.sessionprofiler.model.timeline.BatteryStateEntry
import ai.belmetor.library.sessionprofiler.model.timeline.ConnectivityStateEntry
import ai.belmetor.library.sessionprofiler.model.timeline.MemoryUsage
import ai.belmetor.library.sessionprofiler.model.timeline.OrientationModeEntry
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.extenstions.logDebug
import ai.belmetor.library.util.nullRetryLazy
import ai.belmetor.library.util.weakRetryLazy
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.telephony.TelephonyManager
import androidx.annotation.RequiresApi
import java.io.File

internal class DeviceStatsCollector {
    private val context: Lazy<Context?> = nullRetryLazy {
        Belmetor.getApplicationContext()
    }

    private fun getContext() = context.value

    /**
     * This initializer and the other service initializers throw NullContextException when there is
     * no application context, instead of returning null.
     */
    private val activityManager: Lazy<ActivityManager?> = weakRetryLazy {
        (getContext() ?: throw NullContextException())
            .getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
    }

    private fun getActivityManager() = activityManager.value

    private val externalCacheDir: Lazy<File?> = weakRetryLazy {
        (getContext() ?: throw NullContextException()).externalCacheDir
    }

    private val connectivityManager: Lazy<ConnectivityManager?> = weakRetryLazy {
        (getContext() ?: throw NullContextException())
            .getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    }

    private fun getConnectivityManager() = connectivityManager.value

    private fun getExternalCacheDir() = externalCacheDir.value

    private val telephonyManager: Lazy<TelephonyManager?> = weakRetryLazy {
        (getContext() ?: throw NullContextException())
            .getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
    }

    private fun getTelephonyManager() = telephonyManager.value

    private fun isBatteryCharging(batteryIntent: Intent): Boolean {
        return try {
            // A missing status extra gives -1, which reads as not charging. A full battery counts
            // as charging.
            when (val status: Int = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)) {
                BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_STATUS_FULL -> true
                else -> false
            }
        } catch (e: Exception) {
            BelmetorSDKLogger.e(
                "BELMETOR-Core",
                "Got error while obtaining battery state", e
            )
            // On error the battery is reported as charging, which matches the fallback entry in
            // getBatteryInfo.
            true
        }
    }

    private fun getBatteryLevel(batteryIntent: Intent): Float {
        return try {
            // The level is divided by the scale as floats before converting to a percent. For
            // example, a level of 57 with a scale of 100 gives 0.57, which becomes 57.0.
            val rawLevel =
                batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                    .toFloat() / batteryIntent
                    .getIntExtra(BatteryManager.EXTRA_SCALE, -1)
            convertPercent(rawLevel)
        } catch (e: Exception) {
            BelmetorSDKLogger.e(
                "BELMETOR-Core",
                "Got error while obtaining battery level", e
            )
            -1f
        }
    }

    /**
     * Fill connectivity entry with the device's network type, carrier if any, WiFi, 2G, 3G, 4G
     */
    private fun fillLegacyNetworkType(
        connectivityManager: ConnectivityManager,
        connectivityStateEntry: ConnectivityStateEntry
    ) {

        // If there is no active network info, the type is left unchanged, so it stays at the
        // "no_connection" value set in getNetworkInfo.
        connectivityManager.activeNetworkInfo?.let { info ->
            val networkType =
                when (info.type) {
                    ConnectivityManager.TYPE_MOBILE -> {
                        // The carrier name is filled only for mobile networks. The type is the
                        // radio subtype name that the platform reports.
                        connectivityStateEntry.name = getCarrierName()
                        info.subtypeName
                    }
                    ConnectivityManager.TYPE_WIFI -> "WiFi"
                    else -> "no_connection"
                }
            connectivityStateEntry.type = networkType
        }
    }

    /**
     * Fill connectivity entry using the API available on the running SDK version
     */
    private fun fillNetworkType(connectivityStateEntry: ConnectivityStateEntry) {
        getConnectivityManager()?.let {
            // From API 29 the capabilities API is used. Older versions fall back to the deprecated
            // NetworkInfo path.
            if (BuildFieldsProvider.provideBuildVersion() >= Build.VERSION_CODES.Q) {
                fillNetworkTypeQ(it, connectivityStateEntry)
            } else {
                fillLegacyNetworkType(it, connectivityStateEntry)
            }
        }
    }

    /**
     * Fill connectivity entry with the device's transport type: WiFi, Cellular or Satellite
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    private fun fillNetworkTypeQ(
        connectivityManager: ConnectivityManager,
        connectivityStateEntry: ConnectivityStateEntry
    ) {
        val network = connectivityManager.getActiveNetwork()
        val networkCapabilities: NetworkCapabilities? =
            connectivityManager.getNetworkCapabilities(network)
        // If no capabilities come back, the entry keeps its preset type.
        networkCapabilities?.let {
            // WiFi is checked first, so a network that reports both WiFi and cellular is recorded
            // as "WiFi".
            val networkType = when {
                it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WiFi"
                it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "Cellular"
                hasSatelliteTransport(it) -> "Satellite"
                else -> "no_connection"
            }
            connectivityStateEntry.type = networkType
        }
    }

    private fun getCarrierName(): String {
        // Both a thrown exception and a null operator name give "unknown".
        return runCatching { getTelephonyManager()?.networkOperatorName }
            .getOrDefault("unknown") ?: "unknown"
    }

    private fun isExternalStorageMounted():Boolean{
        // If the state query fails, storage is treated as not mounted.
        return runCatching {
            // External storage can be unmounted so Environment#getExternalStorageState() should be called to check the state
            Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
        }.onFailure {
            "Failed to check if external storage is mounted: ${it.message}".logDebug()
        }.getOrDefault(false)
    }

    /**
     * An instant of battery state & level
     */
    fun getBatteryInfo(): BatteryStateEntry {
        try {
            // Calling registerReceiver with a null receiver returns the current sticky
            // ACTION_BATTERY_CHANGED intent without registering anything.
            val batteryFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            (getContext() ?: throw NullContextException()).registerReceiver(null, batteryFilter)?.let {
                return BatteryStateEntry(getBatteryLevel(it), isBatteryCharging(it))
            } ?: run {
                BelmetorSDKLogger.d(
                    "BELMETOR-Core",
                    "Couldn't obtain battery status"
                )
            }
        } catch (e: NullContextException) {
            // A missing context is rethrown to the caller. Other errors are only logged and reach
            // the fallback entry below.
            throw e
        } catch (e: Exception) {
            BelmetorSDKLogger.e(
                "BELMETOR-Core",
                "Got error while obtaining battery status", e
            )
        }
        // This fallback is used when there is no sticky intent or on error: level -1, reported as
        // charging.
        return BatteryStateEntry(-1f, true)
    }

    /** device's network type, 2G, 3G, 4G or unknown, with carrier if any */
    fun getNetworkInfo(): ConnectivityStateEntry {
        val connectivityStateEntry = ConnectivityStateEntry()
        // The type is preset so that a missing connectivity manager or network still yields
        // "no_connection".
        connectivityStateEntry.type = "no_connection"
        fillNetworkType(connectivityStateEntry)
        return connectivityStateEntry
    }

    /**
     * An instant of the device's memory usage
     */
    fun getMemoryInfo(): MemoryUsage {
        getActivityManager().let {
            if (it != null) {
                val info = ActivityManager.MemoryInfo()
                it.getMemoryInfo(info)
                // The value is total minus available, which is memory in use. For example, 8 GiB
                // total with 3 GiB available gives 5,368,709,120 bytes, which is 5120 MB in the
                // first field.
                val freeMemory = info.totalMem - info.availMem
                return MemoryUsage(
                    convertMegabytes(freeMemory),
                    convertMegabytes(info.totalMem)
                )
            } else {
                // -1 in both fields means no ActivityManager could be obtained.
                return MemoryUsage(-1, -1)
            }
        }
    }

    /**
     * An instant of current display orientation mode, value is either `portrait` or `landscape`
     */
    @Throws(NullContextException::class)
    fun getDisplayOrientation(): OrientationModeEntry {
        // Any orientation other than landscape, including undefined, is reported as portrait.
        return when ((getContext() ?: throw NullContextException()).resources.configuration.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> OrientationModeEntry.landscape()
            else -> null
        } ?: OrientationModeEntry.portrait()
    }

    /**
     * An instant of the device's external storage usage
     */
    fun getExternalStorageInfo(): MemoryUsage {
        // Used space is totalSpace minus freeSpace of the volume that holds the external cache
        // dir, in MB. For example, 64 GiB total with 16 GiB free gives 49152.
        return when {
            // If the external storage is not mounted, we consider the external storage info to be invalid
            isExternalStorageMounted() -> {
                // If the cache directory is null or prohibited to mount, the external storage info
                // will be invalid
                when (val cacheDir = getExternalCacheDir()?.let{dir-> if (dir.exists()) dir else null }) {
                    null -> {
                        // The external Cache directory is not initialized, do NOT create a new externalCache dir by using externalCacheDir#setWritable
                        "Failed to retrieve external cached directory. External storage might not be mounted.".logDebug()
                        // -1 marks storage info as unavailable.
                        MemoryUsage(-1)
                    }
                    else -> MemoryUsage(convertMegabytes((cacheDir.totalSpace - cacheDir.freeSpace)))
                }
            }
            else -> {
                "Failed to retrieve external cached directory. External storage might not be mounted.".logDebug()
                MemoryUsage(-1)
            }
        }
    }

    /**
     * Unit conversions for the collected stats
     */
    companion object UnitConverter {
        private fun convertPercent(value: Float): Float {
            // Turns a 0–1 fraction into a percent, so 0.25 becomes 25.0.
            return value * 100
        }

        private fun convertMegabytes(value: Long): Long {
            /** MB = 1024^2 */
            return value / (1024 * 1024)
        }
    }

    /**
     * Thrown when no application context is available. getBatteryInfo and getDisplayOrientation
     * let it reach the caller.
     */
    class NullContextException : Exception()
}
