/*
 * Wipes SDK data in three ways. clearDatabaseTables empties tables but keeps the database files.
 * deleteDatabases drops three databases, and deleteSdkFiles removes SDK directories and state
 * files. clearAll runs file deletion and then database deletion. Both database methods do nothing
 * while Belmetor reports no application context.
 */
package ai.belmetor.library.util;

import ai.belmetor.library.Belmetor;
import ai.belmetor.library.diagnostics.diagnostics_db.DiagnosticsDbManager;
import ai.belmetor.library.diagnostics.diagnostics_db.DiagnosticsTableCleaner;
import ai.belmetor.library.internal.storage.DiskUtils;
import ai.belmetor.library.internal.storage.cache.db.DatabaseManager;
import ai.belmetor.library.internal.storage.cache.dbv2.IBGDbManager;

import android.content.Context;

public final class DataCleaner {
    /**
     * Clear all tables in the database.
     */
    public final void clearDatabaseTables() {
        Context context = Belmetor.getApplicationContext();
        // Without an application context, no table is touched, so calling this too early is a
        // silent no-op.
        if (context != null) {
            DatabaseManager.clearAll();
            DiagnosticsTableCleaner.clearAllTables();
            IBGDbManager igDbManager = IBGDbManager.getInstance();

            // The tables in this database are named one by one, so a new table here needs its own
            // delete line to be cleared.
            igDbManager.delete("bugs_table", null, null);
            igDbManager.delete("fatal_hangs_table", null, null);
            igDbManager.delete("terminations_table", null, null);
            igDbManager.delete("session_replay_metadata", null, null);
        }
    }

    /**
     * Clear all files in the SDK's cache directory.
     * Clear all databases
     */
    public final void clearAll() {
        // Files go first, then databases. Only deleteDatabases checks for a context, so files are
        // still deleted when no context exists.
        deleteSdkFiles();
        deleteDatabases();
    }

    /*
     * Drop all databases
     *
     */

    public final void deleteDatabases() {
        Context context = Belmetor.getApplicationContext();
        // Each manager gets the application context to find its database file. With no context,
        // nothing is dropped.
        if (context != null) {
            DatabaseManager.getInstance().deleteDatabase(context);
            IBGDbManager.getInstance().deleteDatabase(context);
            DiagnosticsDbManager.getInstance().deleteDatabase(context);
        }
    }


    /**
     * Delete the SDK's directories and state files.
     */
    public final void deleteSdkFiles() {
        DiskUtils.deleteSDKDirectory();
        DiskUtils.deleteSdkExternalDirectory();
        DiskUtils.deleteAllStateFiles();
        DiskUtils.deleteNonfatalStateFiles();
    }
}
