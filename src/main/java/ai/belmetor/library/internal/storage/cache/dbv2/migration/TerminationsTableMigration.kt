/*
 * Creates terminations_table as the version 6 step; its helper is the version 5
 * NonFatalTableMigration, built on first read.
 */
package ai.belmetor.library.internal.storage.cache.dbv2.migration

import android.database.sqlite.SQLiteDatabase

internal class TerminationsTableMigration(override val database: SQLiteDatabase) :
    Migration(database) {

    override val helper: MigrationHelper by lazy { NonFatalTableMigration(database) }

    override val version: Int
        get() = 6

    override fun migrate() = migrate {
        // IF NOT EXISTS leaves an existing table unchanged on a rerun, and uuid is NULL unless an
        // insert sets it.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS terminations_table ( " +
                    "id INTEGER," +
                    "temporary_server_token TEXT," +
                    "termination_state TEXT," +
                    "state TEXT," +
                    "uuid TEXT DEFAULT NULL)"
        )
    }
}
