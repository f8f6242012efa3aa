/*
 * Builds a new ScreenLoadingRepositoryImpl on every call, giving it a new metric handler factory,
 * the UI trace cache handler from ServiceLocator and a default screen name validator from
 * ScreenLoadingServiceLocator.
 */
package ai.belmetor.apm.screenloading.repo

import ai.belmetor.apm.di.ServiceLocator
import ai.belmetor.apm.screenloading.UiLoadingMetricHandlerFactory
import ai.belmetor.apm.screenloading.di.ScreenLoadingServiceLocator
import ai.belmetor.library.factory.Factory

internal class ScreenLoadingRepoFactory : Factory<ScreenLoadingRepository> {
    override fun create(): ScreenLoadingRepository {
        return ScreenLoadingRepositoryImpl(
            uiLoadingMetricHandlerFactory = UiLoadingMetricHandlerFactory(),
            screenLoadingCacheHandler = ServiceLocator.getUiTraceCacheHandler(),
            nativeScreenLoadingStagesValidator = ScreenLoadingServiceLocator.createDefaultScreenNameValidator(),
        )
    }
}
