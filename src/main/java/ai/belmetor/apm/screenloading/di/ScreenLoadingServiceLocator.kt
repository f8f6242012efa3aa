package ai.belmetor.apm.screenloading.di

import ai.belmetor.apm.cache.model.ScreenLoadingCacheEntry
import ai.belmetor.apm.configuration.ApiFeatureChecker
import ai.belmetor.apm.di.DefaultContextProvider
import ai.belmetor.apm.di.ServiceLocator
import ai.belmetor.apm.screenloading.ScreenLoadingApiValidator
import ai.belmetor.apm.screenloading.handler.ScreenLoadingHandler
import ai.belmetor.apm.screenloading.handler.NativeScreenLoadingHandler
import ai.belmetor.apm.screenloading.handler.ScreenLoadingHandlerFactory
import ai.belmetor.apm.screenloading.manager.ScreenLoadingFeature
import ai.belmetor.apm.screenloading.manager.ScreenLoadingManager
import ai.belmetor.apm.screenloading.repo.ScreenLoadingRepoFactory
import ai.belmetor.apm.screenloading.repo.ScreenLoadingRepository
import ai.belmetor.apm.screenloading.validator.EndScreenLoadingValidator
import ai.belmetor.apm.screenloading.validator.ScreenLoadingMusValidator
import ai.belmetor.apm.sanitization.ItemValidator
import ai.belmetor.apm.uitrace.di.UiTraceServiceLocator
import ai.belmetor.library.BuildFieldsProvider
import ai.belmetor.library.factory.ParameterizedFactory
import ai.belmetor.library.settings.SettingsManager

import android.os.Build

import java.util.concurrent.Executor

/**
 * Responsible for managing Screen Loading related components.
 *
 * This class maintains the following:
 * - Manages the lifecycle and dependencies of [ScreenLoadingHandler] and its components.
 * - Configures and supplies the ScreenLoadingTypeFactory.
 */
internal object ScreenLoadingServiceLocator {

    /**
     * Set at most once, under the service locator lock. It stays null on unsupported devices, so
     * those calls recheck each time.
     */
    @Volatile
    private var screenLoadingManager: ScreenLoadingFeature? = null

    /**
     * Builds a new manager on every call. Only getScreenLoadingManager calls it, which keeps a
     * single instance.
     */
    private fun createScreenLoadingManager(): ScreenLoadingFeature {
        return ScreenLoadingManager(
            configurationProvider = ServiceLocator.getConfigurationProvider(),
            executor = getScreenLoadingExecutor(),
            settingsManager = SettingsManager.getInstance(),
            nativeScreenLoadingHandlerFactoryProvider = UiLoadingMetricHandlerProvider(),
            cpScreenLoadingHandlerProvider = ScreenLoadingActivityCallback(),
            compositeApmUiTraceActivityCallbacks = UiTraceServiceLocator.getActivityCallbacksHandler(),
            nativeScreenLoadingRepoFactory = ScreenLoadingRepoFactory(),
            cacheHandler = ServiceLocator.getUiTraceCacheHandler(),
            logger = ServiceLocator.getInternalLogger(),
            contextProvider = DefaultContextProvider(),
            endScreenLoadingValidatorProvider = UiLoadingHandlerFactory(),
        )
    }

    /**
     *  Provides a singleton instance of [ScreenLoadingFeature].
     *
     *  @return A singleton instance of [ScreenLoadingFeature], or null if the device is unsupported.
     */
    @JvmStatic
    fun getScreenLoadingManager(): ScreenLoadingFeature? =
        screenLoadingManager
            ?: synchronized(ServiceLocator.getServiceLocatorClass()) {
                // Re-read inside the lock so that only one caller builds the manager. A null
                // result is never stored.
                screenLoadingManager
                    ?: (if (isUnsupportedDevice()) null else createScreenLoadingManager())
                        ?.also { screenLoadingManager = it }
            }

    /**
     *  Provides an executor for the Screen Loading feature.
     */
    private fun getScreenLoadingExecutor(): Executor =
        ServiceLocator.getSingleThreadExecutor("ui-traces-executor")

    /**
     * Checks if the current device is unsupported.
     *
     * Currently, devices with a build version below 16 are considered unsupported.
     */
    private fun isUnsupportedDevice(): Boolean =
        BuildFieldsProvider.provideBuildVersion() < Build.VERSION_CODES.JELLY_BEAN

    /**
     * Creates a new instance of [ScreenLoadingHandler].
     *
     * The [ScreenLoadingHandler] is responsible for managing the lifecycle of the Screen Loading module.
     */
    fun createScreenLoadingHandler(): ScreenLoadingHandler {
        // Each call builds a new handler, with its dependencies fetched from the locators. Nothing
        // is kept here.
        val configProvider = ServiceLocator.getConfigurationProvider()
        val uiLoadingCacheHandler = ServiceLocator.getUiTraceCacheHandler()
        // Requests the single-thread executor by the same name that the manager uses.
        val screenLoadingExecutor = getScreenLoadingExecutor()
        val logger = ServiceLocator.getInternalLogger()
        val uiTraceRepo = UiTraceServiceLocator.getRepository()
        val deviceStateProvider = ServiceLocator.getDeviceStateProvider()
        val contextProvider = DefaultContextProvider()

        return ScreenLoadingHandler(
            configurationProvider = configProvider,
            cacheHandler = uiLoadingCacheHandler,
            executor = screenLoadingExecutor,
            logger = logger,
            uiTracesRepo = uiTraceRepo,
            deviceStateProvider = deviceStateProvider,
            contextProvider = contextProvider,
        )
    }

    /**
     * Creates a parameterized factory for handling different types of Screen Loading events.
     *
     * This factory is used to create instances of [NativeScreenLoadingHandler]
     * based on the specific type of event.
     */
    fun createScreenLoadingTypeFactory(): ParameterizedFactory<NativeScreenLoadingHandler, ScreenLoadingRepository> {
        val screenLoadingExecutor = getScreenLoadingExecutor()
        val mainThreadHandlerProvider = MainThreadHandlerProvider()
        val configurationHandler = ServiceLocator.getConfigurationProvider()
        val logger = ServiceLocator.getInternalLogger()

        // Arguments are positional and must follow the factory's constructor order: executor,
        // main-thread handler provider, configuration, logger.
        return ScreenLoadingHandlerFactory(
            screenLoadingExecutor,
            mainThreadHandlerProvider,
            configurationHandler,
            logger,
        )
    }

    /**
     * Creates an [EndScreenLoadingValidator] instance.
     */
    fun createScreenNameSanitizer(): ItemValidator<Unit> {
        // Returns an EndScreenLoadingValidator that gets configuration and logger, unlike the
        // default validator below.
        return EndScreenLoadingValidator(
            apmConfigurationProvider = ServiceLocator.getConfigurationProvider(),
            logger = ServiceLocator.getInternalLogger(),
        )
    }

    /**
     * Creates a [ScreenLoadingMusValidator] instance.
     *
     * @return A default instance of [ScreenLoadingMusValidator].
     */
    fun createDefaultScreenNameValidator(): ItemValidator<ScreenLoadingCacheEntry> {
        // Takes no dependencies; a new instance is returned on each call.
        return ScreenLoadingMusValidator()
    }

    /**
     * Factory method for creating an instance of [ApiFeatureChecker].
     *
     * This method is responsible for creating and configuring the [ScreenLoadingApiValidator]
     * instance which is used to check if an API call is enabled or not.
     */
    fun createApiFeatureChecker(): ApiFeatureChecker {
        // A new validator per call. It reads the configuration flags on each check, not at
        // creation.
        return ScreenLoadingApiValidator(
            configurationProvider = ServiceLocator.getConfigurationProvider(),
            logger = ServiceLocator.getInternalLogger()
        )
    }
}
