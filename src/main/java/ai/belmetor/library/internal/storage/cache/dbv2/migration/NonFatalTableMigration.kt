/*
 * The version 5 step rebuilds the non_fatal table from scratch and discards the cached non-fatal
 * data; its helper is the version 4 FatalHangsTableMigration.
 */
package ai.belmetor.library.internal.storage.cache.dbv2.migration

import android.database.sqlite.SQLiteDatabase

internal class NonFatalTableMigration(override val database: SQLiteDatabase) : Migration(database) {

    override val helper: MigrationHelper by lazy { FatalHangsTableMigration(database) }

    override val version: Int
        get() = 5

    override fun migrate() = migrate {
        // Drop the cached non-fatal data and recreate the non-fatal table with the new schema.
        database.execSQL("DELETE FROM non_fatal_occurrence")
        // This runs after the occurrence rows are deleted, so the CREATE below always builds a
        // fresh table even though it says IF NOT EXISTS.
        database.execSQL("DROP TABLE IF EXISTS non_fatal")
        // AUTOINCREMENT keeps ids from being reused after deletes, and priority is 0 unless an
        // insert sets it.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS non_fatal ( " +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "exception_type TEXT," +
                    "declaring_class TEXT," +
                    "file_name TEXT," +
                    "method_name TEXT," +
                    "message TEXT," +
                    "stackTrace TEXT," +
                    "line_number INTEGER," +
                    "priority INTEGER DEFAULT 0)"
        )
    }
}
