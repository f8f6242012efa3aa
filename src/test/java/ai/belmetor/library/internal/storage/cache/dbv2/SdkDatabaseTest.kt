/*
 * Checks the SDK's SQLite layer in three areas. IBGDbOpenHelper creates every cache table at
 * version 18, upgrades a hand-made version-17 database, and resets to the current schema when an
 * upgrade step fails. IBGDbManager inserts, queries, updates and deletes with per-value flagged
 * arguments, and DataCleaner empties and then deletes the databases. Version-17 databases are
 * built by a plain SQLiteOpenHelper under the same file name, which IBGDbOpenHelper then opens.
 * The last two tests use the managers the app's start opened rather than a helper of their own.
 */
package ai.belmetor.library.internal.storage.cache.dbv2

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SdkDatabaseTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Reads names until moveToNext fails, since generateSequence ends at the first null.
     */
    private fun tables(db: SQLiteDatabase): Set<String> =
        db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toSet()
        }

    private fun columns(db: SQLiteDatabase, table: String): Set<String> =
        db.rawQuery("PRAGMA table_info($table)", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(1) else null }.toSet()
        }

    /**
     * Makes a version-17 database under the SDK's file name with a plain helper whose onUpgrade
     * does nothing; closing it lets IBGDbOpenHelper open the file and run its own upgrade.
     */
    private fun openAtVersion17(create: (SQLiteDatabase) -> Unit) {
        object : SQLiteOpenHelper(context, IBGDbOpenHelper.DATABASE_NAME, null, 17) {
            override fun onCreate(db: SQLiteDatabase) = create(db)
            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
        }.writableDatabase.close()
    }

    @Test
    fun createsTheSchemaOfEveryCache() {
        IBGDbOpenHelper(context).writableDatabase.use { db ->
        assertTrue(
            tables(db).containsAll(
                listOf(
                    "bugs_table", "fatal_hangs_table", "terminations_table", "crashes_table", "session_table",
                    "session_replay_metadata", "features_flags", "session_features_flags_table",
                    "user_attributes", "apm_ui_traces", "apm_screen_rendering", "apm_ui_jank_frames",
                    "apm_web_view_trace", "apm_custom_spans", "apm_compose_spans",
                )
            )
        )
        assertEquals(18, db.version)
        }
    }

    @Test
    fun migratesVersion17AndResetsWhenAMigrationFails() {
        openAtVersion17 { db ->
            db.execSQL("CREATE TABLE session_table (session_serial INTEGER PRIMARY KEY)")
            db.execSQL("CREATE TABLE session_replay_metadata (suuid TEXT, start_time INTEGER, partial_id INTEGER, status TEXT)")
            // Rows 'a' (OFFLINE) and 'b' (RUNNING) show which statuses the upgrade rewrites.
            db.execSQL("INSERT INTO session_replay_metadata VALUES ('a', 1, 0, 'OFFLINE'), ('b', 2, 0, 'RUNNING')")
        }
        IBGDbOpenHelper(context).writableDatabase.use { db ->
            assertTrue("sr_evaluated" in columns(db, "session_table"))
            // After the upgrade, OFFLINE becomes READY_FOR_SYNC and RUNNING is left as it was.
            db.rawQuery("SELECT status FROM session_replay_metadata ORDER BY suuid", null).use { c ->
                assertEquals(listOf("READY_FOR_SYNC", "RUNNING"), generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList())
            }
        }
        // Deleting the file makes the next openAtVersion17 create a fresh version-17 database.
        context.deleteDatabase(IBGDbOpenHelper.DATABASE_NAME)

        // Without session_table the last step fails: the database is reset to the current schema.
        openAtVersion17 { db ->
            db.execSQL("CREATE TABLE session_replay_metadata (suuid TEXT, status TEXT)")
            db.execSQL("INSERT INTO session_replay_metadata VALUES ('a', 'OFFLINE')")
        }
        IBGDbOpenHelper(context).writableDatabase.use { db ->
            assertTrue("sr_evaluated" in columns(db, "session_table"))
            assertTrue("partial_id" in columns(db, "session_replay_metadata"))
            // The reset also drops the old row.
            assertEquals(0L, android.database.DatabaseUtils.queryNumEntries(db, "session_replay_metadata"))
        }
    }

    @Test
    fun queriesWithEncryptedAndPlainWhereArguments() {
        // The SDK's start opens the database.
        val db = IBGDbManager.getInstance()
        for (i in 1..5) {
            db.insert("session_replay_metadata", null, IBGContentValues().apply {
                // The third argument is a per-value flag; each where argument below carries the
                // same flag its column was written with: true for suuid and start_time, false for
                // status.
                put("suuid", "s$i", true)
                put("start_time", i.toLong(), true)
                // Even rows s2 and s4 are SYNCED; odd rows s1, s3 and s5 are OFFLINE.
                put("status", if (i % 2 == 0) "SYNCED" else "OFFLINE", false)
            })
        }
        val statusOf = { uuid: String ->
            db.query("session_replay_metadata", arrayOf("status"), "suuid = ?", listOf(IBGWhereArg(uuid, true)), null, null, null)!!
                .use { if (it.moveToFirst()) it.getString(0) else null }
        }
        assertEquals("SYNCED", statusOf("s2"))
        assertEquals(null, statusOf("s9"))

        // The OFFLINE rows are s1, s3 and s5, and start_time > 1 leaves s3 and s5, so 2 rows
        // change.
        val updated = db.update(
            "session_replay_metadata", IBGContentValues().apply { put("status", "READY_FOR_SYNC", true) },
            "status = ? AND start_time > ?", listOf(IBGWhereArg("OFFLINE", false), IBGWhereArg("1", true)),
        )
        assertEquals(2, updated)

        // LIMIT and OFFSET bound as where arguments, as the caches trim their tables.
        val deleted = db.delete(
            "session_replay_metadata",
            "suuid IN (SELECT suuid FROM session_replay_metadata ORDER BY start_time DESC LIMIT ? OFFSET ?)",
            listOf(IBGWhereArg("-1", true), IBGWhereArg("3", true)),
        )
        // In SQLite LIMIT -1 means no limit: ordered by start_time descending as s5 to s1, OFFSET
        // 3 skips s5, s4 and s3 and leaves s2 and s1 to delete.
        assertEquals(2, deleted)
        assertEquals("READY_FOR_SYNC", statusOf("s5"))
        assertEquals(null, statusOf("s1"))
    }

    @Test
    fun theSdkWipeEmptiesThenDeletesItsDatabases() {
        val sdkContext = ai.belmetor.library.Belmetor.getApplicationContext()!!
        val main = IBGDbManager.getInstance()
        main.insert("features_flags", null, IBGContentValues().apply { put("features_flags_key", "k", false) })
        val legacy = ai.belmetor.library.internal.storage.cache.db.DatabaseManager.getInstance().openDatabase()
        legacy.insert("apm_custom_spans", null, android.content.ContentValues().apply { put("name", "span") })
        legacy.close()
        val rows = { table: String -> main.query(table, null, null, null, null, null, null)!!.use { it.count } }
        assertEquals(1, rows("features_flags"))

        // clearDatabaseTables empties the rows but keeps the database file, so the queries below
        // still run.
        ai.belmetor.library.util.DataCleaner().clearDatabaseTables()
        assertEquals(0, rows("features_flags"))
        assertEquals(0, rows("apm_custom_spans"))

        main.insert("features_flags", null, IBGContentValues().apply { put("features_flags_key", "k", false) })
        // clearAll goes further and deletes the database file itself.
        ai.belmetor.library.util.DataCleaner().clearAll()
        assertTrue(IBGDbOpenHelper.DATABASE_NAME !in sdkContext.databaseList())
        // The next use opens a new, empty database with the whole schema.
        assertEquals(0, rows("features_flags"))
    }
}
