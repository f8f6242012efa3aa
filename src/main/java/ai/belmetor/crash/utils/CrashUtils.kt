package ai.belmetor.crash.utils

import ai.belmetor.anr.cache.AnrCache
import ai.belmetor.commons.caching.DiskHelper
import ai.belmetor.crash.models.CrashModel
import ai.belmetor.library.Belmetor
import android.content.Context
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

    /**
     * Deletes the sent attachment file at [path] unless an incident other than the one saved in [sender] still lists
     * it: a crash not synced yet or a cached ANR (the host's files are copied to the same path for each incident).
     */
    @JvmStatic
    fun deleteSentAttachment(context: Context, path: String, sender: File) {
        val waiting = CrashModel.loadWaiting(context).filter { it.getSavingDirOnDisk(context) != sender }.flatMap { it.attachments } +
            AnrCache.getAll().filter { it.getSavingDirOnDisk(context) != sender }.flatMap { it.getAttachments() }
        if (waiting.none { it.localPath == path }) File(path).delete()
    }

    private fun isSynced(details: File): Boolean =
        details.exists() && runCatching { JSONObject(details.readText()).optBoolean("synced") }.getOrDefault(false)
}
