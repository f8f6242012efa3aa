package ai.belmetor.library.sessionV3.sync

import ai.belmetor.library.InstabugNetworkJob
import ai.belmetor.library.sessionV3.configurations.SessionConfigurations
import ai.belmetor.library.sessionV3.di.SessionDependencies
import java.util.concurrent.Executor

/**
 * Singleton class responsible for orchestrating the sync of sessions to the server.
 * It manages the session cache, configurations, executor, and network job.
 */
object SessionSyncManager : SessionSync {

    private val sessionCache: SessionSyncListener2 by lazy {
        SessionDependencies.sessionCache()
    }
    private val configurations: SessionConfigurations by lazy {
        SessionDependencies.sessionConfigurations()
    }
    private val executor: Executor by lazy { SessionDependencies.executor() }
    private val networkJob: InstabugNetworkJob by lazy { SessionDependencies.networkJob() }

    /**
     * Syncs the sessions to the server.
     * This function is responsible for orchestrating the sync process,
     * managing the session cache, and starting the network job.
     */
    private fun syncSessions(batchingFilter: SessionBatchingFilter) {
        // When sessions are inactive, the filter is not applied and the network job is not
        // started.
        if (configurations.isSessionActive()) {
            sessionCache.applyFilter(batchingFilter)
            networkJob.start()
        }
    }

    override fun sync(batchingFilter: SessionBatchingFilter) {
        // Runs on the executor, so callers return at once; the active check below is made when the
        // task runs, not when sync is called.
        executor.execute {
            syncSessions(batchingFilter)
        }
    }
}
