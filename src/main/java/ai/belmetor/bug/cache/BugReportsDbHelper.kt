package ai.belmetor.bug.cache

import ai.belmetor.bug.model.Bug
import ai.belmetor.library.internal.storage.cache.dbv2.IBGContentValues
import ai.belmetor.library.internal.storage.cache.dbv2.IBGDbManager
import ai.belmetor.library.internal.storage.cache.dbv2.IBGWhereArg
import android.content.Context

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
        val cursor = IBGDbManager.getInstance().query(TABLE, arrayOf("id", "type", "message"), selection, null, null, null, null)
            ?: return emptyList()
        return cursor.use {
            buildList {
                while (it.moveToNext()) {
                    add(Bug(it.getString(0), it.getString(1)).apply { message = it.getString(2) })
                }
            }
        }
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

    private companion object {
        const val TABLE = "bugs_table"
    }
}
