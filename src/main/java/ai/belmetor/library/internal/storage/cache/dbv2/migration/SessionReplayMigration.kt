/*
 * The version 18 step, which MigrationRunner starts from, adds a session flag column and moves
 * offline replay metadata to a sync-ready status.
 */
package ai.belmetor.library.internal.storage.cache.dbv2.migration

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

internal class SessionReplayMigration(override val database: SQLiteDatabase) : Migration(database) {

    override val helper: MigrationHelper by lazy { DefaultMigrationHelper(database) }

    override val version: Int
        get() = 18

    override fun migrate() = migrate {
        // The DEFAULT gives existing session rows sr_evaluated = 1, and SQLite rejects the
        // statement if the column already exists.
        database.execSQL("ALTER TABLE session_table ADD COLUMN sr_evaluated   INTEGER  DEFAULT 1")
        ContentValues()
            .apply {
                put("status", "READY_FOR_SYNC")
            }
            .also {
                // Only rows whose status is OFFLINE change: OFFLINE becomes READY_FOR_SYNC, and
                // every other status stays as it is.
                database.update(
                    "session_replay_metadata",
                    it,
                    "status = ?",
                    arrayOf("OFFLINE")
                )
            }
    }
}
