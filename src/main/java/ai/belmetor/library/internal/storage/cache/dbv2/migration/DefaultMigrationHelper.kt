package ai.belmetor.library.internal.storage.cache.dbv2.migration

import android.database.sqlite.SQLiteDatabase

/**
 * The steps before the latest migration: they end with the terminations table (version 6).
 */
internal class DefaultMigrationHelper(private val database: SQLiteDatabase) : MigrationHelper {
    override fun migrate(oldVersion: Int) {
        TerminationsTableMigration(database).migrate(oldVersion)
    }
}
