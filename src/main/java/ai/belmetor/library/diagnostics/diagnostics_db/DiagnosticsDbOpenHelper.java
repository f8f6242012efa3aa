/*
 * Creates and opens the SQLite database that holds SDK event counts, the SDK's own traces with
 * their attributes, and non-fatals with their occurrences. Foreign keys are turned on for each
 * connection, so deleting a trace or a non-fatal also deletes its attribute or occurrence rows. A
 * version change drops every table and builds them again, so all stored diagnostics are lost on
 * upgrade.
 */
package ai.belmetor.library.diagnostics.diagnostics_db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the SDK's self-diagnostics database, kept apart from the main database.
 */
public class DiagnosticsDbOpenHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "instabug_diagnostics.db";
    /**
     * Raising this value runs onUpgrade on existing installs.
     */
    public static final int DATABASE_VERSION = 1;

    /**
     * Must name every table that onCreate makes, or onUpgrade keeps that table and CREATE TABLE IF
     * NOT EXISTS leaves its old columns in place.
     */
    private static final String[] TABLES = {
            "sdk_events", "diagnostics_custom_traces", "custom_traces_attributes", "non_fatal", "non_fatal_occurrence"
    };

    public DiagnosticsDbOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The primary key on event_key is the conflict target of the upsert that adds event
        // counts.
        db.execSQL("CREATE TABLE IF NOT EXISTS sdk_events ( event_key TEXT PRIMARY KEY, event_count INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS diagnostics_custom_traces ( id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "name TEXT, start_time INTEGER, end_time INTEGER, duration INTEGER, "
                + "started_in_bg INTEGER, ended_in_bg INTEGER)");
        // The attribute table has no key of its own; a key is kept unique per trace only by the
        // check in setAttribute.
        db.execSQL("CREATE TABLE IF NOT EXISTS custom_traces_attributes ( trace_id INTEGER, "
                + "attribute_key TEXT, attribute_value TEXT, "
                + "FOREIGN KEY (trace_id) REFERENCES diagnostics_custom_traces(id) ON DELETE CASCADE)");
        db.execSQL("CREATE TABLE IF NOT EXISTS non_fatal ( id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "exception_type TEXT, declaring_class TEXT, file_name TEXT, method_name TEXT, message TEXT, "
                + "stackTrace TEXT, line_number INTEGER, priority INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS non_fatal_occurrence ( id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "non_fatal_id INTEGER, reported_at INTEGER, state_file TEXT, uuid TEXT, "
                + "FOREIGN KEY (non_fatal_id) REFERENCES non_fatal(id) ON DELETE CASCADE)");
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        // SQLite leaves foreign keys off unless a connection turns them on, and without this the
        // ON DELETE CASCADE clauses would do nothing.
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping a parent table deletes its rows first, and with foreign keys on that also
        // cascades to child rows that still exist.
        for (String table : TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }
}
