/*
 * Creates bugs_table as the version 3 schema step, with a BugsMigrationHelper on the same database
 * as its helper.
 */
package ai.belmetor.library.internal.storage.cache.dbv2.migration

import android.database.sqlite.SQLiteDatabase

internal class BugsTableMigration(override val database: SQLiteDatabase) : Migration(database) {
    /**
     * Lazy, so the helper is built only when this property is first read.
     */
    override val helper: MigrationHelper by lazy { BugsMigrationHelper(database) }
    override val version: Int
        get() = 3

    override fun migrate() = migrate {
        // IF NOT EXISTS leaves an existing bugs_table and its columns unchanged, and id as PRIMARY
        // KEY rejects a second row with the same id.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS bugs_table ( " +
                    "id TEXT PRIMARY KEY," +
                    "temporary_server_token TEXT," +
                    "type TEXT," +
                    "message TEXT," +
                    "state TEXT," +
                    "bug_state TEXT," +
                    "view_hierarchy TEXT," +
                    "categories_list TEXT," +
                    "connection_error TEXT DEFAULT NULL," +
                    "actionable_consent TEXT DEFAULT NULL," +
                    "initial_frustrating_experience_id INTEGER," +
                    "backend_frustrating_experience_id TEXT DEFAULT NULL" +
                    " )"
        )
    }
}
