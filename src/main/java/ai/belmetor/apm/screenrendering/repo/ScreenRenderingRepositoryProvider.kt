/*
 * Builds the screen rendering repository on first access and returns that same instance
 * afterwards. It builds the real implementation only when the rendering cache, session cache and
 * save strategy are all non-null; otherwise it builds the no-op one.
 */
package ai.belmetor.apm.screenrendering.repo

import ai.belmetor.apm.di.ServiceLocator
import ai.belmetor.apm.screenrendering.di.ScreenRenderingServiceLocator

internal object ScreenRenderingRepositoryProvider {

    /**
     * The lazy initializer synchronizes on the object that ServiceLocator returns, and a no-op
     * result stays cached even if the dependencies become available later.
     */
    private val lazyRepository: ScreenRenderingRepository by lazy(ServiceLocator.getServiceLocatorClass()) {

        val screenRenderingCacheHandler = ScreenRenderingServiceLocator.getCache()
        val sessionMetaDataCacheHandler = ServiceLocator.getSessionCache()
        val screenRenderingSaveStrategy = ScreenRenderingServiceLocator.getSessionCache()

        if (screenRenderingCacheHandler != null &&
            sessionMetaDataCacheHandler != null &&
            screenRenderingSaveStrategy != null
        ) {
            ScreenRenderingRepositoryImpl(
                ScreenRenderingServiceLocator.createHandler(),
                sessionMetaDataCacheHandler,
                screenRenderingCacheHandler,
                screenRenderingSaveStrategy
            )
        } else {
            NoOpScreenRenderingRepository()
        }
    }

    @JvmStatic
    fun getRepository(): ScreenRenderingRepository {
        return lazyRepository
    }
}
