package ai.belmetor.library.internal.storage.cache.dbv2.migration

import android.database.sqlite.SQLiteDatabase

/**
 * Before version 3 the bugs table had another shape: it is dropped so that the version 3
 * migration creates it anew.
 */
internal class BugsMigrationHelper(private val database: SQLiteDatabase) : MigrationHelper {
    override fun migrate(oldVersion: Int) {
        if (oldVersion < 3) database.execSQL("DROP TABLE IF EXISTS bugs_table")
    }
}
