/*
 * When the owner's filter enables "appInfo", writes one nested object describing the host package
 * into the DeviceInfoEvent's shared JSON.
 */
package app.events2

import android.content.Context
import android.os.Build
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class AppInfoCollector(private val context: Context, private val owner: DeviceInfoEvent, private val json: JSONObject) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The host app as installed: package, target SDK, install and update times, and the installer.
        if (owner.filterConfig.value.isEnabled("appInfo")) {
            // This call is outside runCatching, so an exception here leaves invoke and no appInfo
            // is written.
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            val installer = runCatching {
                // API 30 and above use getInstallSourceInfo, and older releases use the deprecated
                // call; any exception gives a null installer.
                if (Build.VERSION.SDK_INT >= 30) context.packageManager.getInstallSourceInfo(context.packageName).installingPackageName
                else @Suppress("DEPRECATION") context.packageManager.getInstallerPackageName(context.packageName)
            }.getOrNull()
            // org.json's put with a null value removes the key, so a null installer is left out of
            // the object.
            json.put(
                "appInfo",
                JSONObject().put("packageName", context.packageName)
                    .put("targetSdk", context.applicationInfo.targetSdkVersion)
                    .put("firstInstallTime", info.firstInstallTime)
                    .put("lastUpdateTime", info.lastUpdateTime)
                    .put("installer", installer)
            )
        }
    }
}
