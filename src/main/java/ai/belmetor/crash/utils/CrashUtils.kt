package ai.belmetor.crash.utils

import ai.belmetor.commons.caching.DiskHelper
import ai.belmetor.library.Belmetor
import java.io.File
import org.json.JSONObject

internal object CrashUtils {
    /**
     * Deletes the directories of crash reports already sent.
     */
    @JvmStatic
    fun cleanUp() {
        val context = Belmetor.getApplicationContext() ?: return
        DiskHelper.getCrashesInternalDirectory(context)
            .listFiles { file -> file.isDirectory && file.name.startsWith("crash_") }
            ?.filter { dir -> isSynced(File(dir, "crash.json")) }
            ?.forEach { it.deleteRecursively() }
    }

    private fun isSynced(details: File): Boolean =
        details.exists() && runCatching { JSONObject(details.readText()).optBoolean("synced") }.getOrDefault(false)
}
