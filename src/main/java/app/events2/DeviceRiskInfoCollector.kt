package app.events2

import android.os.Build
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject
import java.io.File

/**
 * Signs of a modified system: test-signed build, a su binary on the usual paths, a debuggable or
 * insecure build.
 */
class DeviceRiskInfoCollector(private val json: JSONObject) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val suPaths = listOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su")
        json.put(
            "deviceRiskInfo",
            JSONObject()
                .put("testKeys", Build.TAGS?.contains("test-keys") == true)
                .put("suBinary", suPaths.any { File(it).exists() })
                .put("debuggable", PropertyReader.getString("ro.debuggable", "0") == "1")
                .put("secure", PropertyReader.getString("ro.secure", "1") == "1")
        )
    }
}
