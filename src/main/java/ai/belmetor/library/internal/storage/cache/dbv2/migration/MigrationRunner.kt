/*
 * Runs the schema migrations, starting from the version 18 SessionReplayMigration, and falls back
 * to a database reset through DbHelper when a step throws.
 */
package ai.belmetor.library.internal.storage.cache.dbv2.migration

import ai.belmetor.library.core.InstabugCore

import android.database.sqlite.SQLiteDatabase

internal object MigrationRunner {

    @JvmStatic
    fun migrate(database: SQLiteDatabase?, version: Int) {
        // A null database is skipped without doing anything.
        database?.let { db ->
            try {
                createMigration(db).migrate(version)
            } catch (e: Exception) {
                // Any exception resets the database first, and only then is the error reported
                // with the requested version.
                DbHelper(db).resetDatabase()
                InstabugCore.reportError(e, "Couldn't run migration on DB version $version")
            }
        }
    }

    fun createMigration(database: SQLiteDatabase): SessionReplayMigration {
        return SessionReplayMigration(database)
    }

    @JvmStatic
    fun createDatabase(database: SQLiteDatabase) {
        DbHelper(database).createDatabase()
    }

    @JvmStatic
    fun resetDatabase(database: SQLiteDatabase) {
        DbHelper(database).resetDatabase()
    }
}
