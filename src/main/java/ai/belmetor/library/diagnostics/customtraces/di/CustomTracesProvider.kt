/*
 * Supplies the custom trace parts: one shared handler and one single-thread executor, each created
 * on first use, plus a cache manager over the diagnostics database.
 */
package ai.belmetor.library.diagnostics.customtraces.di

import ai.belmetor.library.diagnostics.customtraces.CustomTracesDispatcher
import ai.belmetor.library.diagnostics.customtraces.CustomTracesHandler
import ai.belmetor.library.diagnostics.customtraces.cache.CustomTracesCacheManager
import ai.belmetor.library.diagnostics.customtraces.cache.CustomTracesCacheManagerImpl
import ai.belmetor.library.diagnostics.diagnostics_db.DiagnosticsDbManager
import ai.belmetor.library.util.threading.SingleThreadPoolExecutor
import java.util.concurrent.ThreadPoolExecutor

internal object CustomTracesProvider {
    /**
     * A Kotlin lazy delegate is synchronized by default, so threads that race on first use still
     * share one executor.
     */
    private val executor: ThreadPoolExecutor by lazy { SingleThreadPoolExecutor("custom-traces") }

    private val handler: CustomTracesHandler by lazy { CustomTracesDispatcher() }

    /**
     * Each call builds a new manager whose lambda fetches the database instance on every use
     * rather than once.
     */
    fun provideCacheManager(): CustomTracesCacheManager =
        CustomTracesCacheManagerImpl { DiagnosticsDbManager.getInstance() }

    fun provideExecutor(): ThreadPoolExecutor = executor

    fun getCustomTracesHandler(): CustomTracesHandler = handler
}
