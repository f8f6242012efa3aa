/*
 * Turns a ScreenLoadingRepository into a NativeScreenLoadingHandler. The repository is the only
 * per-call input; the other four constructor arguments are fixed when the factory is built, so
 * every handler it creates shares them.
 */
package ai.belmetor.apm.screenloading.handler

import ai.belmetor.apm.configuration.ApmConfigurationProvider
import ai.belmetor.apm.di.DependencyProvider
import ai.belmetor.apm.logger.internal.InternalLogger
import ai.belmetor.apm.screenloading.repo.ScreenLoadingRepository
import ai.belmetor.library.factory.ParameterizedFactory

import android.os.Handler

import java.util.concurrent.Executor

/**
 * Creates a new NativeScreenLoadingHandler per repository. All of them share the executor, main-thread
 * handler provider, configuration and logger given here.
 */
internal class ScreenLoadingHandlerFactory(
    private val executor: Executor,
    private val mainThreadHandlerProvider: DependencyProvider<Handler>,
    private val configurationProvider: ApmConfigurationProvider,
    private val logger: InternalLogger,
) : ParameterizedFactory<NativeScreenLoadingHandler, ScreenLoadingRepository> {
    /**
     * Arguments are positional, with the repository placed fourth, between the configuration
     * provider and the logger; any reordering of that constructor needs this call updated.
     */
    override fun create(type: ScreenLoadingRepository) =
        NativeScreenLoadingHandler(
            executor,
            mainThreadHandlerProvider,
            configurationProvider,
            type,
            logger,
        )
}
