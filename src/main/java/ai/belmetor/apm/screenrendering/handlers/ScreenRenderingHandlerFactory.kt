/*
 * Creates a lifecycle handler bound to the given screen-rendering repository, reusing one executor
 * and one configuration provider across every handler it creates.
 */
package ai.belmetor.apm.screenrendering.handlers

import ai.belmetor.apm.configuration.ApmConfigurationProvider
import ai.belmetor.apm.screenrendering.repo.ScreenRenderingRepository
import ai.belmetor.library.factory.ParameterizedFactory
import java.util.concurrent.Executor

internal class ScreenRenderingHandlerFactory(
    private val executor: Executor,
    private val apmConfigurationProvider: ApmConfigurationProvider
) : ParameterizedFactory<ScreenRenderingHandler, ScreenRenderingRepository> {

    /**
     * Each call returns a new handler, and the type argument is the repository it reports to.
     */
    override fun create(type: ScreenRenderingRepository): ScreenRenderingHandler {
        return ScreenRenderingLifecycleHandler(
            apmConfigurationProvider = apmConfigurationProvider,
            screenRenderingRepo = type,
            executor = executor
        )
    }
}
