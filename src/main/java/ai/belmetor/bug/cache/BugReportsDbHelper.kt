package ai.belmetor.bug.cache

import ai.belmetor.bug.model.Bug
import ai.belmetor.library.internal.storage.cache.dbv2.IBGContentValues
import ai.belmetor.library.internal.storage.cache.dbv2.IBGDbManager
import ai.belmetor.library.internal.storage.cache.dbv2.IBGWhereArg
import ai.belmetor.library.model.State
import android.content.Context
import org.json.JSONArray

/**
 * Reads and updates the saved bug reports in bugs_table. A report raised from a frustrating
 * experience carries that experience's id in initial_frustrating_experience_id.
 */
class BugReportsDbHelper {
    fun retrieveNormalBugs(context: Context): List<Bug> =
        retrieve("initial_frustrating_experience_id IS NULL")

    fun retrieveProactiveReportingBugs(context: Context): List<Bug> =
        retrieve("initial_frustrating_experience_id IS NOT NULL")

    private fun retrieve(selection: String): List<Bug> {
        val columns = arrayOf(CacheKeys.getId(), CacheKeys.getType(), CacheKeys.getMessage(), CacheKeys.getState(),
            CacheKeys.getBugState(), CacheKeys.getTemporaryServerToken(), CacheKeys.getConnectionError(),
            CacheKeys.getActionableConsent()).map { it.first as String }
        val cursor = IBGDbManager.getInstance().query(TABLE, columns.toTypedArray(), selection, null, null, null, null)
            ?: return emptyList()
        return cursor.use {
            buildList {
                while (it.moveToNext()) {
                    add(Bug(it.getString(0), it.getString(1)).apply {
                        message = it.getString(2)
                        state = it.getString(3)?.let { json -> State().apply { fromJson(json) } }
                        bugState = Bug.BugState.valueOf(it.getString(4))
                        temporaryServerToken = it.getString(5)
                        connectionError = it.getString(6)
                        actionTypes = it.getString(7)?.let { json -> JSONArray(json).let { a -> List(a.length(), a::getString) } }
                    })
                }
            }
        }
    }

    /**
     * Saves a report as ready to be sent; [frustratingExperienceId] is the experience it was
     * raised from (0 for none), [externalId] the backend's id for that experience once known.
     */
    fun insert(bug: Bug, frustratingExperienceId: Long, externalId: String?): Boolean {
        val values = IBGContentValues().apply {
            put(CacheKeys.getId(), bug.id)
            put(CacheKeys.getType(), bug.bugType)
            put(CacheKeys.getMessage(), bug.message)
            put(CacheKeys.getState(), bug.state?.toJson())
            put(CacheKeys.getBugState(), bug.bugState.name)
            put(CacheKeys.getActionableConsent(), bug.actionTypes?.let { JSONArray(it).toString() })
            if (frustratingExperienceId != 0L) {
                put(CacheKeys.getInitialFrustratingExperienceId().first as String, frustratingExperienceId, false)
                put(CacheKeys.getBackendFrustratingExperienceId(), externalId)
            }
        }
        return IBGDbManager.getInstance().insert(TABLE, null, values) != -1L
    }

    /**
     * Writes the report's progress: its state on the way to the backend, the backend's token and
     * the last connection error.
     */
    fun updateProgress(bug: Bug) {
        val values = IBGContentValues().apply {
            put(CacheKeys.getBugState(), bug.bugState.name)
            put(CacheKeys.getTemporaryServerToken(), bug.temporaryServerToken)
            put(CacheKeys.getConnectionError(), bug.connectionError)
        }
        IBGDbManager.getInstance().update(TABLE, values, "id = ?", listOf(IBGWhereArg(bug.id, true)))
    }

    fun delete(bugId: String) {
        IBGDbManager.getInstance().delete(TABLE, "id = ?", listOf(IBGWhereArg(bugId, true)))
    }

    /**
     * Links the backend's id to the report raised from the given frustrating experience; false
     * when no saved report has it yet.
     */
    fun updateBugExternalId(bugInternalId: Long, externalId: String): Boolean {
        val values = IBGContentValues().apply { put("backend_frustrating_experience_id", externalId, false) }
        return IBGDbManager.getInstance().update(
            TABLE,
            values,
            "initial_frustrating_experience_id = ?",
            listOf(IBGWhereArg(bugInternalId.toString(), false)),
        ) > 0
    }

    private fun IBGContentValues.put(key: Pair<*, *>, value: String?) = put(key.first as String, value, key.second as Boolean)

    private companion object {
        const val TABLE = "bugs_table"
    }
}
