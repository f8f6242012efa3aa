/*
 * Defines the main database's tables as CREATE TABLE statements plus a list of their names, and
 * applies them to the SQLiteDatabase it was built with. resetDatabase() drops every named table
 * and then calls createDatabase(), so all rows are lost and the tables come back with their
 * current columns. DatabaseManager.clearAll() reads TABLES to empty each table. TABLES and
 * CREATE_STATEMENTS name the same 22 tables in the same order. A table created here but missing
 * from TABLES would survive both a reset and clearAll().
 */
package ai.belmetor.library.internal.storage.cache.dbv2.migration

import android.database.sqlite.SQLiteDatabase

/**
 * The schema of the SDK's main database: the tables its caches read and write.
 */
internal class DbHelper(private val database: SQLiteDatabase) {

    /**
     * Runs the statements in list order. Each uses IF NOT EXISTS, so on a database that already
     * has some tables only the missing ones are created. An existing table keeps its old columns
     * and is rebuilt only if it is dropped first, as resetDatabase() does.
     */
    fun createDatabase() {
        // An SQLException from one statement stops the loop and propagates, so the tables after it
        // are not created.
        CREATE_STATEMENTS.forEach { database.execSQL(it) }
    }

    /**
     * Drops every table of the schema and creates them anew, empty.
     */
    fun resetDatabase() {
        // IF EXISTS lets the loop pass over a table that is missing without an error.
        TABLES.forEach { database.execSQL("DROP TABLE IF EXISTS $it") }
        // Runs only after all the drops, so every table is created fresh from CREATE_STATEMENTS;
        // for example, bugs_table comes back with its twelve columns and no rows.
        createDatabase()
    }

    /**
     * Shared by every DbHelper, and reading it needs no database.
     */
    companion object {
        @JvmField
        val TABLES = listOf(
            "bugs_table", "fatal_hangs_table", "terminations_table", "crashes_table",
            "session_table", "session_replay_metadata", "features_flags",
            "session_features_flags_table", "user_attributes", "apm_ui_traces",
            "apm_screen_rendering", "apm_ui_jank_frames", "apm_web_view_trace",
            "apm_custom_spans", "apm_compose_spans", "apm_session_table",
            "apm_session_meta_data", "apm_app_launch", "apm_ui_loading",
            "apm_network_log", "apm_fragment_spans", "apm_app_flows",
        )

        /**
         * user_attributes has key as its primary key and a type that defaults to 0, so a second
         * row for the same key is rejected and a row inserted without a type is read as TYPE_SDK.
         * AUTOINCREMENT tables never reuse the id of a deleted row. fatal_hangs_table and
         * terminations_table have no primary key, so equal ids can repeat and CONFLICT_REPLACE
         * never replaces rows there. Columns left out of an insert take their DEFAULT, for example
         * 1 for sr_evaluated and 0 for the apm_session_meta_data columns.
         */
        private val CREATE_STATEMENTS = listOf(
            "CREATE TABLE IF NOT EXISTS bugs_table ( id TEXT PRIMARY KEY, temporary_server_token TEXT, " +
                "type TEXT, message TEXT, state TEXT, bug_state TEXT, view_hierarchy TEXT, " +
                "categories_list TEXT, connection_error TEXT DEFAULT NULL, actionable_consent TEXT DEFAULT NULL, " +
                "initial_frustrating_experience_id INTEGER, backend_frustrating_experience_id TEXT DEFAULT NULL )",
            "CREATE TABLE IF NOT EXISTS fatal_hangs_table ( id TEXT, temporary_server_token TEXT, message TEXT, " +
                "fatal_hang_state TEXT, state TEXT, main_thread_details TEXT, threads_details TEXT, " +
                "last_activity TEXT, uuid TEXT DEFAULT NULL)",
            "CREATE TABLE IF NOT EXISTS terminations_table ( id INTEGER, temporary_server_token TEXT, " +
                "termination_state TEXT, state TEXT, uuid TEXT DEFAULT NULL)",
            "CREATE TABLE IF NOT EXISTS crashes_table ( crash_id TEXT PRIMARY KEY, crash_message TEXT)",
            "CREATE TABLE IF NOT EXISTS session_table ( session_serial INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "session_id TEXT, random_id INTEGER, user_data TEXT, app_data TEXT, stitching_state TEXT, " +
                "v2_session_sent INTEGER, start_nano_time INTEGER, background_start_time INTEGER, " +
                "foreground_start_time INTEGER, production_usage TEXT, duration INTEGER, sync_status TEXT, " +
                "sr_enabled INTEGER, rating_dialog_detection TEXT, sr_evaluated INTEGER DEFAULT 1)",
            "CREATE TABLE IF NOT EXISTS session_replay_metadata ( suuid TEXT PRIMARY KEY, start_time INTEGER, " +
                "partial_id INTEGER, status TEXT)",
            "CREATE TABLE IF NOT EXISTS features_flags ( features_flags_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "features_flags_key TEXT, features_flags_value TEXT)",
            "CREATE TABLE IF NOT EXISTS session_features_flags_table ( session_serial INTEGER PRIMARY KEY, " +
                "features_flags_array TEXT)",
            "CREATE TABLE IF NOT EXISTS user_attributes ( key TEXT PRIMARY KEY, value TEXT, type INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS apm_ui_traces ( id INTEGER PRIMARY KEY AUTOINCREMENT, session_id TEXT, " +
                "name TEXT, screen_title TEXT, activity_class_name TEXT, module_name TEXT, battery_level INTEGER, " +
                "power_save_mode INTEGER, low_power_mode INTEGER, orientation TEXT, start_timestamp_micro INTEGER, " +
                "start_time_micro INTEGER, elapsed_time_micro INTEGER DEFAULT 0, refresh_rate INTEGER, " +
                "battery_limit INTEGER, user_defined INTEGER)",
            "CREATE TABLE IF NOT EXISTS apm_screen_rendering ( id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "ui_trace_id INTEGER, screen_rendering_start_time INTEGER, screen_rendering_duration INTEGER, " +
                "slow_frames_total_durations INTEGER, frozen_frames_total_durations INTEGER)",
            "CREATE TABLE IF NOT EXISTS apm_ui_jank_frames ( id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "ui_rendering_metric_id INTEGER, start_time INTEGER, duration INTEGER)",
            "CREATE TABLE IF NOT EXISTS apm_web_view_trace ( id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "ui_trace_id INTEGER, url TEXT, start_timestamp_micro INTEGER, duration_micro INTEGER, " +
                "vitals_json TEXT, is_full_screen INTEGER)",
            "CREATE TABLE IF NOT EXISTS apm_custom_spans ( id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, " +
                "start_time INTEGER, duration INTEGER, apm_session_id TEXT, app_launch_id TEXT)",
            "CREATE TABLE IF NOT EXISTS apm_compose_spans ( span_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "composable_name TEXT, spans TEXT, session_id TEXT, show_as_screen INTEGER, " +
                "start_timestamp_micros INTEGER, duration_micros INTEGER)",
            "CREATE TABLE IF NOT EXISTS apm_session_table ( session_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "core_session_id TEXT, os TEXT, app_version TEXT, uuid TEXT, duration INTEGER, start_time INTEGER, " +
                "start_nano_time INTEGER, version TEXT, termination_code INTEGER, sync_status INTEGER, " +
                "app_launch_count INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS apm_session_meta_data ( session_id TEXT PRIMARY KEY, " +
                "ui_traces_count INTEGER DEFAULT 0, ui_traces_dropped_count INTEGER DEFAULT 0, " +
                "app_launches_count INTEGER DEFAULT 0, app_launches_dropped_count INTEGER DEFAULT 0, " +
                "slow_frames_count INTEGER DEFAULT 0, slow_frames_dropped_count INTEGER DEFAULT 0, " +
                "frozen_frames_count INTEGER DEFAULT 0, frozen_frames_dropped_count INTEGER DEFAULT 0, " +
                "custom_spans_count INTEGER DEFAULT 0, custom_spans_dropped_count INTEGER DEFAULT 0, " +
                "compose_spans_count INTEGER DEFAULT 0, compose_spans_dropped_count INTEGER DEFAULT 0, " +
                "app_flows_dropped_count INTEGER DEFAULT 0, app_flows_waiting_count INTEGER DEFAULT 0, " +
                "web_view_traces_count INTEGER DEFAULT 0, web_view_traces_dropped_count INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS apm_app_launch ( id INTEGER PRIMARY KEY AUTOINCREMENT, app_launch_id TEXT, " +
                "session_id TEXT, type TEXT, screen_name TEXT, start_time INTEGER, duration INTEGER, metrics TEXT)",
            "CREATE TABLE IF NOT EXISTS apm_ui_loading ( id INTEGER PRIMARY KEY AUTOINCREMENT, ui_trace_id INTEGER, " +
                "start_time INTEGER, duration INTEGER, stages TEXT, attributes TEXT)",
            "CREATE TABLE IF NOT EXISTS apm_network_log ( id INTEGER PRIMARY KEY AUTOINCREMENT, session_id TEXT, " +
                "log_json TEXT, attributes TEXT)",
            "CREATE TABLE IF NOT EXISTS apm_fragment_spans ( id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, " +
                "session_id TEXT, app_launch_id TEXT, start_time INTEGER, duration INTEGER, events TEXT)",
            "CREATE TABLE IF NOT EXISTS apm_app_flows ( id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, " +
                "first_active_at INTEGER, ended_at INTEGER, app_launch_id TEXT, session_uuid TEXT, session_id TEXT, " +
                "force_ended INTEGER DEFAULT 0, valid_duration INTEGER DEFAULT 0, enabled INTEGER DEFAULT 1, " +
                "waiting INTEGER DEFAULT 0, attributes TEXT)",
        )
    }
}
