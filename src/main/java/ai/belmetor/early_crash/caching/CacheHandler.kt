package ai.belmetor.early_crash.caching

import ai.belmetor.early_crash.threading.EarlyCrashExecutors
import org.json.JSONObject

/**
 * The cached early crashes, one JSON file per crash, named by its id (the crash time).
 */
internal interface CacheHandler {
    fun getCrashFiles(execMode: EarlyCrashExecutors): List<String>

    fun getMostRecentCrash(execMode: EarlyCrashExecutors): Pair<String, JSONObject>?

    fun writeCrash(id: Long, crashJson: JSONObject, execMode: EarlyCrashExecutors)

    fun deleteCrash(id: String, execMode: EarlyCrashExecutors)

    fun readCrash(id: String, execMode: EarlyCrashExecutors): JSONObject?

    fun deleteOldestCrashes(limit: Int, execMode: EarlyCrashExecutors)

    fun clearCrashes(execMode: EarlyCrashExecutors)

    /**
     * Saves on the calling thread unless told otherwise: the process may be dying.
     */
    fun save(id: Long, crashJson: JSONObject, execMode: EarlyCrashExecutors = EarlyCrashExecutors.Sync) =
        writeCrash(id, crashJson, execMode)

    fun clearAll(execMode: EarlyCrashExecutors) = clearCrashes(execMode)

    /**
     * Keeps the [limit] most recent crashes.
     */
    fun trimTo(limit: Int, execMode: EarlyCrashExecutors) = deleteOldestCrashes(limit, execMode)
}
