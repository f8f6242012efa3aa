/*
 * Keeps one crash directory per session and coordinates deleting the old ones among watchers.
 * setCurrentSessionId creates the session's directory and stamps its start time once; every other
 * directory counts as old. Watchers register by id without consent, and each consentOnCleansing
 * call marks one. Once all registered watchers have consented, the old directories are deleted and
 * every consent resets. Without a context, the directory getters return null or an empty list.
 */
package ai.belmetor.commons.caching

import ai.belmetor.library.util.TimeUtils
import android.content.Context
import java.io.File

/**
 * One directory per session under "crash-reports/sessions"; each holds a "<start millis>-sst" file.
 * The directories of earlier sessions stay until every watcher consented to their cleansing.
 */
class CrashesCacheDir(private val ctxGetter: () -> Context?) : SessionCacheDirectory {
    @Volatile
    private var currentSessionId: String? = null
    /**
     * A null value means the watcher has not consented in the current round, and true means it
     * has. Access is synchronized on this object.
     */
    private val watchers = HashMap<Int, Boolean?>()

    override fun getFileDirectory(): File? =
        ctxGetter()?.let { File(DiskHelper.getCrashesInternalDirectory(it), SESSIONS_DIR) }

    override fun setCurrentSessionId(sessionId: String) {
        currentSessionId = sessionId
        getCurrentSessionDirectory()?.let { dir ->
            if (!dir.exists()) dir.mkdirs()
            // Only the first call for a session creates the file, so reusing a session id keeps
            // its original start time.
            if (getSessionStartTimeFile(dir) == null) {
                File(dir, "${TimeUtils.currentTimeMillis()}$START_TIME_SUFFIX").createNewFile()
            }
        }
    }

    override fun getCurrentSessionDirectory(): File? =
        currentSessionId?.let { id -> getFileDirectory()?.let { File(it, id) } }

    /**
     * While no session id is set, every session directory counts as old.
     */
    override fun getOldSessionsDirectories(): List<File> =
        getFileDirectory()?.listFiles()
            ?.filter { it.isDirectory && it.name != currentSessionId }
            .orEmpty()

    @Synchronized
    override fun queryWatcherConsent(watcherId: Int): Boolean? = watchers[watcherId]

    @Synchronized
    override fun addWatcher(watcherId: Int) {
        watchers[watcherId] = null
    }

    @Synchronized
    override fun removeWatcher(watcherId: Int) {
        watchers.remove(watcherId)
    }

    @Synchronized
    override fun consentOnCleansing(watcherId: Int) {
        // Ids that never registered are ignored, so they cannot trigger a deletion.
        if (!watchers.containsKey(watcherId)) return
        watchers[watcherId] = true
        // With watchers 1 and 2, consent from 1 gives {1=true, 2=null} and nothing is deleted.
        // Consent from 2 then deletes the old directories and resets both to null, so the next
        // round needs every watcher again.
        if (watchers.values.all { it == true }) {
            getOldSessionsDirectories().forEach { it.deleteRecursively() }
            watchers.keys.forEach { watchers[it] = null }
        }
    }

    companion object {
        private const val SESSIONS_DIR = "sessions"
        private const val START_TIME_SUFFIX = "-sst"

        /**
         * The session's start-time file; null when the session has none.
         */
        @JvmStatic
        fun getSessionStartTimeFile(sessionDir: File): File? =
            sessionDir.listFiles()?.firstOrNull { it.name.endsWith(START_TIME_SUFFIX) }
    }
}
