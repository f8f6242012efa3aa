/*
 * Singleton cache that loads normal bug reports from the bug reports database helper. Its
 * fetch-completed hook does nothing.
 */
package ai.belmetor.bug.network

import ai.belmetor.bug.di.ServiceLocator
import android.content.Context

class NormalBugsStore private constructor() : BugsCache() {
    override fun loadBugs(context: Context): List<*> {
        return ServiceLocator
            .getBugReportsDbHelper()
            .retrieveNormalBugs(context)
    }

    override fun onFetchCompleted() {
    }

    companion object {
        /**
         * Created eagerly with the companion, so every getInstance() returns the same store.
         */
        private val instance = NormalBugsStore()

        @JvmStatic
        fun getInstance(): NormalBugsStore {
            return instance
        }
    }
}
