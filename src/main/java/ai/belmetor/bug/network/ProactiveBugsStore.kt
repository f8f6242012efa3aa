/*
 * Singleton cache that loads proactive-reporting bugs from the bug reports database helper. It
 * logs a diagnostics event each time a fetch completes.
 */
package ai.belmetor.bug.network

import ai.belmetor.bug.di.ServiceLocator
import ai.belmetor.library.diagnostics.IBGDiagnostics
import android.content.Context

internal class ProactiveBugsStore private constructor() : BugsCache() {
    private val eventName = "proactive_bugs_sent"

    override fun loadBugs(context: Context): List<*> {
        return ServiceLocator
            .getBugReportsDbHelper()
            .retrieveProactiveReportingBugs(context)
    }

    override fun onFetchCompleted() {
        // Counts completed fetches under one fixed event name.
        IBGDiagnostics.logEvent(eventName)
    }

    companion object {
        private val instance = ProactiveBugsStore()

        @JvmStatic
        fun getInstance(): ProactiveBugsStore {
            return instance
        }
    }
}
