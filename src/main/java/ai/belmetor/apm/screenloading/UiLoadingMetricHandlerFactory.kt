/*
 * Supplies UiLoadingMetricHandler values by delegating every create call to
 * ServiceLocator.createUiLoadingHandler.
 */
package ai.belmetor.apm.screenloading

import ai.belmetor.apm.di.ServiceLocator
import ai.belmetor.apm.handler.uitrace.uiloading.UiLoadingMetricHandler
import ai.belmetor.library.factory.Factory

internal class UiLoadingMetricHandlerFactory : Factory<UiLoadingMetricHandler> {

    override fun create(): UiLoadingMetricHandler = ServiceLocator.createUiLoadingHandler()
}
