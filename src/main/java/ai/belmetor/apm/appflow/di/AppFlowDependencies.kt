/*
 * Builds the app-flow parts lazily in one object and shares them. configurations, store and
 * executor are created on first use. The handler is created only once a session cache exists and
 * is then reused. While there is no handler, each use-case provider yields null, so the manager
 * has nothing to run until the cache appears. The manager itself also serves as the session-data
 * readiness checker.
 */
package ai.belmetor.apm.appflow.di

import ai.belmetor.apm.appflow.configuration.AppFlowConfigurationsImpl
import ai.belmetor.apm.appflow.handler.AppFlowCacheHandler
import ai.belmetor.apm.appflow.handler.AppFlowHandler
import ai.belmetor.apm.appflow.handler.FlowCacheStoreImpl
import ai.belmetor.apm.appflow.manager.AppFlowManager
import ai.belmetor.apm.appflow.session.AppFlowAppStateListener
import ai.belmetor.apm.appflow.session.AppFlowReadinessHandler
import ai.belmetor.apm.appflow.session.AppFlowSessionJsonFiller
import ai.belmetor.apm.appflow.session.AppFlowSessionMapper
import ai.belmetor.apm.appflow.session.AppFlowSessionObserver
import ai.belmetor.apm.appflow.usecases.AppFlowDisabledUseCase
import ai.belmetor.apm.appflow.usecases.EndAppFlowUseCase
import ai.belmetor.apm.appflow.usecases.SetFlowAttributeUseCase
import ai.belmetor.apm.appflow.usecases.StartAppFlowUseCase
import ai.belmetor.apm.di.DependencyProvider
import ai.belmetor.apm.di.ServiceLocator
import ai.belmetor.apm.networking.mapping.sessions.SessionJsonMapper
import ai.belmetor.apm.networking.mapping.sessions.SessionMapper
import ai.belmetor.apm.v3_session_data_readiness.SessionDataReadiness
import ai.belmetor.library.AppLaunchIDProvider
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Builds the app flow parts once. The handler needs the session cache, so every part asks for it
 * when it runs and does nothing without it.
 */
internal object AppFlowDependencies {

    /**
     * Depends on the shared APM configuration provider for the enabled check.
     */
    private val configurations by lazy { AppFlowConfigurationsImpl(ServiceLocator.getConfigurationProvider()) }

    /**
     * The store gets the configurations, so the limits it reads follow each parse.
     */
    private val store by lazy { FlowCacheStoreImpl(configurations) }

    /**
     * One thread runs flow work in submission order. As a daemon, it does not keep the process
     * from exiting.
     */
    private val executor: ExecutorService by lazy {
        Executors.newSingleThreadExecutor { Thread(it, "apm-app-flows").apply { isDaemon = true } }
    }

    /**
     * Set once by handler() and returned on every later call; nothing in this object clears it.
     */
    private var cachedHandler: AppFlowHandler? = null

    /**
     * Each use-case provider builds a new use case around the current handler on every call. The
     * app-launch provider always yields null. The app-state listener and readiness handler are
     * also created fresh on each request.
     */
    private val manager by lazy {
        AppFlowManager(
            startAppFlowUseCaseProvider = DependencyProvider<Any?> { handler()?.let { StartAppFlowUseCase(it, ServiceLocator.getConfigurationProvider(), configurations, ServiceLocator.getInternalLogger()) } },
            endAppFlowUseCaseProvider = DependencyProvider<Any?> { handler()?.let { EndAppFlowUseCase(it, ServiceLocator.getConfigurationProvider(), configurations, ServiceLocator.getInternalLogger()) } },
            setFlowAttributeUseCaseProvider = DependencyProvider<Any?> { handler()?.let { SetFlowAttributeUseCase(it, ServiceLocator.getConfigurationProvider(), configurations, ServiceLocator.getInternalLogger()) } },
            appFlowDisabledUseCaseProvider = DependencyProvider<Any?> { handler()?.let(::AppFlowDisabledUseCase) },
            appFlowAppLaunchUseCaseProvider = DependencyProvider<Any?> { null },
            appFlowConfigurationProvider = configurations,
            sessionObserver = AppFlowSessionObserver(::handler),
            appFlowAppStateEventListenerProvider = DependencyProvider<Any?> { AppFlowAppStateListener(::handler) },
            appStateEventDispatcher = ServiceLocator.getAppStateDispatcher(),
            appFlowApmSessionReadinessHandlerProvider = DependencyProvider<Any?> { AppFlowReadinessHandler(store, ServiceLocator::getSessionHandler) },
            apmSessionLazyDataProvider = ServiceLocator.getSessionDataReadiness(),
            executorProvider = DependencyProvider<Any?> { executor },
        )
    }

    /**
     * Synchronized so that concurrent first calls create a single handler. When the session cache
     * is still null, this returns null and tries again on the next call.
     */
    @Synchronized
    private fun handler(): AppFlowHandler? = cachedHandler ?: ServiceLocator.getSessionCache()?.let { sessionCache ->
        AppFlowCacheHandler(
            store, sessionCache, ServiceLocator.getSessionHandler(), configurations,
            ServiceLocator.getInternalLogger(), AppLaunchIDProvider,
        ).also { cachedHandler = it }
    }

    fun getAppFlowManager(): AppFlowManager = manager

    fun getAppFlowConfigurationProvider(): AppFlowConfigurationsImpl = configurations

    fun sessionJsonFiller(): SessionJsonMapper = AppFlowSessionJsonFiller()

    /**
     * The mapper receives the handler function, not a handler, so it looks the handler up each
     * time it maps.
     */
    fun sessionMapper(): SessionMapper = AppFlowSessionMapper(::handler, configurations)

    /**
     * Returns the same instance as getAppFlowManager, creating it if needed.
     */
    fun apmDataReadinessChecker(): SessionDataReadiness = manager
}
