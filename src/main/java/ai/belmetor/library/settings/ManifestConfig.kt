/*
 * Reads the app's manifest meta-data once and serves an application token and a platform number
 * mapped through PlatformMapper from it. getOrCreate builds a single shared instance on first use,
 * and any read that throws is logged and replaced by a fallback value.
 */
package ai.belmetor.library.settings

import ai.belmetor.library.PlatformMapper
import ai.belmetor.library.util.extenstions.logError
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle

class ManifestConfig private constructor(context: Context) {
    /**
     * Null when the lookup throws or the app has no meta-data, so every value below falls back.
     */
    private val metaData: Bundle? =
        try {
            context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData
        } catch (e: Exception) {
            "Error while reading Android manifest config".logError(e, "BELMETOR-Core")
            null
        }

    val appToken: String? =
        metaData?.let {
            try {
                it.getString("ai.belmetor.library.application_token")
            } catch (e: Exception) {
                "Error while reading token from Android Manifest".logError(e, "BELMETOR-Core")
                null
            }
        }

    /**
     * Without the ibg_platform entry the input is returned unchanged, e.g. 3 gives 3; with it, the
     * entry and the input go to PlatformMapper as a pair.
     */
    fun mapPlatform(platform: Int): Int =
        try {
            metaData?.getString("ai.belmetor.library.ibg_platform")
                ?.let { PlatformMapper().map(it to platform) }
                ?: platform
        } catch (e: Exception) {
            "Error while reading ibg_platform from Android Manifest".logError(e, "BELMETOR-Core")
            platform
        }

    companion object {
        @Volatile
        private var instance: ManifestConfig? = null

        @JvmStatic
        fun getOrCreate(context: Context): ManifestConfig {
            // The unlocked read skips the lock once the instance is built, and the second check
            // inside the lock stops two racing callers from each building one.
            return instance ?: synchronized(ManifestConfig::class.java) {
                instance ?: ManifestConfig(context.applicationContext).also { instance = it }
            }
        }
    }
}
