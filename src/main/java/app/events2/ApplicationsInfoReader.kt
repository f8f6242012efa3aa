package app.events2

import android.content.Context
import android.content.pm.PackageManager
import org.json.JSONArray
import org.json.JSONObject

/**
 * Which of the packages named by the "applicationsInfo" feature are installed, with their
 * versions.
 */
object ApplicationsInfoReader {
    /** Null when the running configuration names no packages. */
    @JvmStatic
    fun read(context: Context): JSONObject? {
        val packages = FeatureConfigs.pairs("applicationsInfo")?.findValue("packages", JSONArray::class.java) ?: return null
        val info = JSONObject()
        for (i in 0 until packages.length()) {
            val name = packages.optString(i)
            if (name.isEmpty()) continue
            val version = try {
                context.packageManager.getPackageInfo(name, 0).versionName ?: ""
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
            // Packages that are not installed are reported as false.
            info.put(name, version ?: false)
        }
        return info
    }
}
