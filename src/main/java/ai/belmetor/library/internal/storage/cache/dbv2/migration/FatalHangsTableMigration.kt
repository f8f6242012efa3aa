/*
 * Creates fatal_hangs_table as the version 4 step; its helper is the version 3 BugsTableMigration.
 */
package ai.belmetor.library.internal.storage.cache.dbv2.migration

import android.database.sqlite.SQLiteDatabase

internal class FatalHangsTableMigration(override val database: SQLiteDatabase) :
    Migration(database) {
    /**
     * Built lazily, so the version 3 migration object exists only once this property is read.
     */
    override val helper: MigrationHelper by lazy { BugsTableMigration(database) }
    override val version: Int
        get() = 4

    override fun migrate() = migrate {
        // A rerun leaves an existing table unchanged, and uuid stays NULL when an insert omits it.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS fatal_hangs_table ( " +
                    "id TEXT," +
                    "temporary_server_token TEXT," +
                    "message TEXT," +
                    "fatal_hang_state TEXT," +
                    "state TEXT," +
                    "main_thread_details TEXT," +
                    "threads_details TEXT," +
                    "last_activity TEXT," +
                    "uuid TEXT DEFAULT NULL)"
        )
    }
}
