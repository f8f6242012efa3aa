package session.replay

import android.app.ActivityManager
import android.content.Context
import java.io.File

internal object DeviceCapabilities {

    private val cpuDirPattern = Regex("cpu[0-9]+")

    /**
     * Reads the device's hardware capabilities.
     *
     * Throws [IllegalArgumentException] if the ActivityManager is unavailable.
     */
    fun readDeviceCapabilities(context: Context): DeviceInfo {
        // Fails loudly rather than returning partial capabilities.
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            ?: throw IllegalArgumentException("ActivityManager unavailable")

        val memInfo = ActivityManager.MemoryInfo().also { am.getMemoryInfo(it) }
        val totalRam = memInfo.totalMem
        val cores = Runtime.getRuntime().availableProcessors()

        val maxFreqMHz = try {
            // listFiles returns null if the directory can't be read, so maxFreqMHz becomes null.
            File("/sys/devices/system/cpu").listFiles()
                ?.filter { cpuDirPattern.matches(it.name) }
                ?.mapNotNull { cpuDir ->
                    try {
                        // The value is in kHz, so 2400000 becomes 2400 MHz; the maximum parsed value
                        // across cores is used.
                        File(cpuDir, "cpufreq/cpuinfo_max_freq").readText().trim().toLongOrNull()
                    } catch (_: Exception) {
                        null // unreadable
                    }
                }
                ?.maxOrNull()
                ?.let { (it / 1000).toInt()} // KHZ to MHZ
        } catch (e: Exception) {
            null // unavailable -> treat as unknown
        }

        val memoryClass = am.memoryClass // in MB

        return DeviceInfo(
            totalMemory = totalRam,
            cores = cores,
            maxFreqMHz = maxFreqMHz,
            memoryClass = memoryClass
        )
    }

    /**
     * Predefined minimum hardware thresholds for the low and mid tiers.
     */
    val lowTierProfile = TierCutoff(
        minRamBytes = 4L * 1024 * 1024 * 1024, // 4 GB
        minCores = 6,
        minFreqMHz = 2_000
    )

    /**
     * Every threshold here is higher than the matching low-tier one.
     */
    val midTierProfile = TierCutoff(
        minRamBytes = 6L * 1024 * 1024 * 1024, // 6 GB
        minCores = 8,
        minFreqMHz = 2_500
    )

    /**
     * Returns true if the device is below a profile.
     */
    fun DeviceInfo.isBelowProfile(profile: TierCutoff): Boolean {
        // Any single shortfall is enough; for example, 8 cores with 3 GB RAM is below the low
        // tier.
        if (totalMemory  < profile.minRamBytes) return true
        if (cores < profile.minCores) return true
        // If freq is unreadable we can't confirm headroom, do not penalize
        val freq = maxFreqMHz
        // A null frequency can never make the device count as below.
        if (freq != null && profile.minFreqMHz != null && freq < profile.minFreqMHz) return true
        return false
    }
}
