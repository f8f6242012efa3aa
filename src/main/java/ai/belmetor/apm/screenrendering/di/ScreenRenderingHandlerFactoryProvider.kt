/*
 * Hands out the screen rendering handler factory by calling
 * ScreenRenderingServiceLocator.createHandlerFactory on every invoke, without keeping the result
 * itself.
 */
package ai.belmetor.apm.screenrendering.di

import ai.belmetor.apm.di.DependencyProvider
import ai.belmetor.apm.screenrendering.handlers.ScreenRenderingHandler
import ai.belmetor.apm.screenrendering.repo.ScreenRenderingRepository
import ai.belmetor.library.factory.ParameterizedFactory

internal class ScreenRenderingHandlerFactoryProvider :
    DependencyProvider<ParameterizedFactory<ScreenRenderingHandler, ScreenRenderingRepository>> {
    override fun invoke() = ScreenRenderingServiceLocator.createHandlerFactory()
}
