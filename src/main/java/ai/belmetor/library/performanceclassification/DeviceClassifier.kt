package ai.belmetor.library.performanceclassification

import ai.belmetor.library.BuildFieldsProvider
import ai.belmetor.library.util.DeviceStateProvider
import ai.belmetor.library.util.BelmetorSDKLogger

import android.app.ActivityManager
import android.content.Context
import android.os.Build

import java.io.RandomAccessFile
import java.util.Locale

internal class DeviceClassifier(private val context: Context) {

    /**
     * Looked up once at construction; the activityManager getter below asks the context again on
     * every call.
     */
    private val cachedActivityManager: ActivityManager = activityManager

    fun matchesDevices(devices: Set<Int>): Boolean = deviceModelHash in devices

    /**
     * @return active [ActivityManager]
     */
    val activityManager: ActivityManager
        get() = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

    /**
     * @param deviceClass : The class of the device (LOW, AVERAGE, or HIGH)
     * @param cpuCores : The number of CPU cores available to the Java virtual machine. This value
     * may change during a particular invocation of the virtual machine.
     * @param memorySize : the total amount of physical memory available on this device, in bytes.
     * @param memoryClass : approximate limit on the amount of memory this application can use.
     * @param maxCpuFreq : the max clock speed.
     * @see DeviceClassifier.availableProcessors
     * @see ActivityManager.getMemoryClass
     * @see DeviceClassifier.maxCpuFrequencySum
     */
    private fun logDeviceInfo(
        deviceClass: String,
        cpuCores: Int? = null,
        memorySize: Long? = null,
        memoryClass: Int? = null,
        maxCpuFreq: Int? = null,
    ) {
        // 1073741824 is 1024^3, so bytes become GiB, e.g. 3221225472 bytes gives 3.0; a null size
        // stays null.
        val memoryResult = memorySize?.toDouble()?.div(1073741824)
        val readableOsVersion = Build.VERSION.SDK_INT
        // Uses the default locale, so the decimal separator may be a comma; a null value prints as
        // "null".
        val readableMemory = String.format("%.1f", memoryResult)
        val stringBuilder = StringBuilder()
        stringBuilder.append("OS-Version: ").append(readableOsVersion)
            .append(", RAM: ").append(readableMemory).append("GB")
            .append(", CPU-Count: ").append(cpuCores)
            .append(", MaxFreq: ").append(maxCpuFreq)
            .append(", MemoryClass: ").append(memoryClass)
            .append(", DeviceClass: ").append(deviceClass)
        BelmetorSDKLogger.v("BELMETOR-Core", stringBuilder.toString())
    }

    /**
     * @return the number of CPU cores available to the Java virtual machine. This value
     * may change during a particular invocation of the virtual machine.
     */
    val availableProcessors: Int
        get() = Runtime.getRuntime().availableProcessors()

    /**
     * Manufacturer and device name are joined and uppercased before hashing, so letter case does
     * not change the hash; -1 when either is null. This is the value compared against the override
     * device lists.
     */
    val deviceModelHash: Int
        get() {
            val manufacturer = BuildFieldsProvider.provideBuildManufacturer()
            val deviceName = BuildFieldsProvider.provideBuildDevice()
            return if (manufacturer != null && deviceName != null) {
                val deviceModel = manufacturer + deviceName
                deviceModel.uppercase().hashCode()
            } else {
                -1
            }
        }

    /**
     * @return The sum of MAX clock speeds in MHz of all cores
     */
    val maxCpuFrequencySum: Int
        get() {
            var maxFreqSum = 0
            val numOfCores = availableProcessors
            // Cores are read by index from 0 to availableProcessors - 1, so cores beyond that
            // count are never summed.
            for (i in 0 until numOfCores) {
                try {
                    val maxFreqPath = String.format(
                        Locale.ENGLISH,
                        "/sys/devices/system/cpu/cpu%d/cpufreq/cpuinfo_max_freq",
                        i,
                    )
                    val reader = RandomAccessFile(maxFreqPath, "r")
                    val line = reader.readLine()
                    if (line != null) {
                        // The file holds kHz; integer division gives MHz, e.g. 2841600 becomes
                        // 2841.
                        maxFreqSum += line.toInt() / 1000
                    }
                    reader.close()
                } catch (th: Throwable) {
                    // if we couldn't get cpu clock speed for a core , we can just skip it and consider the other available cores
                    BelmetorSDKLogger.v("BELMETOR-Core", "Error while getting CPU frequency: $th")
                }
            }
            return maxFreqSum
        }

    /**
     * @return the total physical memory available in the system, or the error value as is
     */
    val totalMemoryBytes: Long
        get() {
            // Values above -1 are MB and are scaled to bytes, e.g. 4096 becomes 4294967296; error
            // values pass through unchanged.
            val memorySizeMB = DeviceStateProvider.getTotalMemory(context)
            // converting values when the call is successful
            return if (memorySizeMB > -1) memorySizeMB * 1024 * 1024 else memorySizeMB
        }

    /**
     * @return the class of the device (LOW, AVERAGE, or HIGH)
     * LOW class has the following specifications:
     * - OS Version < Android 5.1 (22)
     * - Number of CPU cores <= 2
     * - Total memory <= 2GB
     *
     * HIGH class has the following specifications:
     * - OS Version >= Android N (24)
     * - Memory class > 160MB
     * - Number of CPU cores >= 8
     * - sum of MAX clock speed of all the cores > 2055 MHz
     *
     * AVERAGE: for any other case. i.e not LOW nor HIGH.
     */
    fun computePerformanceClass(): Int {
        // Result codes are 0 = LOW, 1 = AVERAGE, 2 = HIGH.
        var devicePerformanceClass: Int
        val cpuCores: Int = availableProcessors
        var memorySize: Long? = null
        var memoryClass: Int? = null
        var maxCpuFreq: Int? = null
        try {
            val osVersion = BuildFieldsProvider.provideBuildVersion()
            memorySize = totalMemoryBytes
            devicePerformanceClass = 2

            // LOW class if OS version is < Android 5.1, or number of CPU cores <= 2, or Total Memory size <= 2GB.
            if (osVersion < Build.VERSION_CODES.LOLLIPOP_MR1 || cpuCores <= 2 || memorySize <= 2147483648L) {
                devicePerformanceClass = 0
                logDeviceInfo("LOW", cpuCores, memorySize)
                return devicePerformanceClass
            }

            // Memory class and CPU frequencies are read only after the LOW check fails, so LOW
            // logs show them as null.
            val currentMemoryClass = cachedActivityManager.memoryClass
            memoryClass = currentMemoryClass
            val cpuMaxFreq = maxCpuFrequencySum
            maxCpuFreq = cpuMaxFreq
            // HIGH needs all four criteria; failing any single one gives AVERAGE.
            if (osVersion < Build.VERSION_CODES.N ||
                currentMemoryClass <= 160 ||
                cpuCores < 8 ||
                cpuMaxFreq <= 2055
            ) {
                devicePerformanceClass = 1
                logDeviceInfo("AVERAGE", cpuCores, memorySize, memoryClass, cpuMaxFreq)
                return devicePerformanceClass
            }
        } catch (e: OutOfMemoryError) {
            BelmetorSDKLogger.e("BELMETOR-Core", "OOM error while measuring device performance class", e)
            devicePerformanceClass = 2
        } catch (e: Exception) {
            BelmetorSDKLogger.e("BELMETOR-Core", "Error while measuring device performance class", e)
            devicePerformanceClass = 2
        }

        // HIGH is also the fallback when measuring fails
        logDeviceInfo("HIGH", cpuCores, memorySize, memoryClass, maxCpuFreq)

        return devicePerformanceClass
    }

    internal companion object
}
