/*
 * Empties each listed diagnostics table in turn by deleting all its rows through the shared
 * database manager.
 */
package ai.belmetor.library.diagnostics.diagnostics_db;

import kotlin.collections.CollectionsKt;

import java.util.Iterator;
import java.util.List;

public abstract class DiagnosticsTableCleaner {

    /**
     * Tables whose rows are removed by clearAllTables().
     */
    private static final List TABLE_NAMES = CollectionsKt.listOf(new String[]{
            "sdk_events",
            "diagnostics_custom_traces",
            "custom_traces_attributes",
            "non_fatal",
            "non_fatal_occurrence"
    });

    public static final void clearAllTables() {
        // Throws if no manager exists yet and the application context is null.
        DiagnosticsDbManager manager = DiagnosticsDbManager.getInstance();
        for (Iterator it = TABLE_NAMES.iterator(); it.hasNext(); ) {
            // A null where clause removes all rows; a failed delete is only reported, so later
            // tables are still cleared.
            manager.delete((String) it.next(), null, null);
        }
    }

}
