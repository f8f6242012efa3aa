/*
 * Routes app flow lifecycle calls onto a background executor, where use cases fetched from
 * DependencyProviders are cast and run; a provider that returns null turns the call into a no-op.
 * Two fields hold the registered app state listener and session readiness handler, so each is
 * registered once and both are released together when the feature is found disabled. Most entry
 * points fire and forget, while flushPendingWork blocks until its task has run. The enabled flag
 * is read inside each task, so the decision reflects the configuration when the task runs, not
 * when it was called.
 */
package ai.belmetor.apm.appflow.manager

import ai.belmetor.apm.appStateDispacher.AppStateDispatcher
import ai.belmetor.apm.appStateDispacher.AppStateListener
import ai.belmetor.apm.appflow.configuration.AppFlowConfigurations
import ai.belmetor.apm.appflow.usecases.AppFlowUseCase
import ai.belmetor.apm.common.concurrent.ConcurrencyUtils
import ai.belmetor.apm.di.DependencyProvider
import ai.belmetor.apm.handler.session.SessionListenerDispatcher
import ai.belmetor.apm.handler.session.SessionObserver
import ai.belmetor.apm.model.TimedValue
import ai.belmetor.apm.v3_session_data_readiness.SessionDataReadiness
import ai.belmetor.apm.v3_session_data_readiness.SessionDataReadinessHandler
import ai.belmetor.apm.v3_session_data_readiness.SessionDataReadinessProvider
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService

@Suppress("LongParameterList")
internal class AppFlowManager(
    private val startAppFlowUseCaseProvider: DependencyProvider<*>,
    private val endAppFlowUseCaseProvider: DependencyProvider<*>,
    private val setFlowAttributeUseCaseProvider: DependencyProvider<*>,
    private val appFlowDisabledUseCaseProvider: DependencyProvider<*>,
    private val appFlowAppLaunchUseCaseProvider: DependencyProvider<*>,
    private val appFlowConfigurationProvider: AppFlowConfigurations,
    private val sessionObserver: SessionObserver,
    private val appFlowAppStateEventListenerProvider: DependencyProvider<*>,
    private val appStateEventDispatcher: AppStateDispatcher,
    private val appFlowApmSessionReadinessHandlerProvider: DependencyProvider<*>,
    private val apmSessionLazyDataProvider: SessionDataReadinessProvider,
    private val executorProvider: DependencyProvider<*>,
) : AppFlowLifecycleListener,
    SessionDataReadiness {
    /**
     * Non-null only while registered with appStateEventDispatcher; it is cleared in
     * disposeAppStateListeners, so a later enable check registers a fresh one.
     */
    private var appStateListener: AppStateListener? = null
    /**
     * Set once a handler has been added to apmSessionLazyDataProvider, and reset to null when it
     * is removed.
     */
    private var sessionDataReadinessHandler: SessionDataReadinessHandler? = null

    override fun startFlow(name: TimedValue) {
        // Returns at once; the start use case is resolved and invoked later, on the executor
        // thread.
        getExecutor().execute { startFlowAction(name) }
    }

    @Suppress("InstanceOfCheckForException")
    private fun startFlowAction(flowName: TimedValue) {
        // The provider is called for each flow event, so the use case is looked up every time
        // rather than kept here.
        val invoke = startAppFlowUseCaseProvider.invoke()
        @Suppress("UNCHECKED_CAST")
        val useCase = invoke as AppFlowUseCase<TimedValue>?
        useCase?.invoke(flowName)
    }

    override fun setAttribute(attribute: TimedValue) {
        getExecutor().execute { setAttributeAction(attribute) }
    }

    @Suppress("InstanceOfCheckForException")
    private fun setAttributeAction(attribute: TimedValue) {
        val useCaseProvider = setFlowAttributeUseCaseProvider.invoke()
        @Suppress("UNCHECKED_CAST")
        val useCase = useCaseProvider as AppFlowUseCase<TimedValue>?
        useCase?.invoke(attribute)
    }

    override fun endFlow(name: TimedValue) {
        getExecutor().execute { endFlowInternal(name) }
    }

    @Suppress("InstanceOfCheckForException")
    private fun endFlowInternal(flowName: TimedValue) {
        val invoke = endAppFlowUseCaseProvider.invoke()
        @Suppress("UNCHECKED_CAST")
        val useCase = invoke as AppFlowUseCase<TimedValue>?
        useCase?.invoke(flowName)
    }

    override fun startAsync() {
        getExecutor().execute {
            appLaunchAction()
        }
    }

    @Suppress("InstanceOfCheckForException")
    private fun appLaunchAction() {
        val appFlowAppLaunch = appFlowAppLaunchUseCaseProvider.invoke()
        @Suppress("UNCHECKED_CAST")
        val appLaunchUseCase = appFlowAppLaunch as AppFlowUseCase<Unit>?
        appLaunchUseCase?.invoke(Unit)
    }

    override fun flushPendingWork() {
        val executor = getExecutor()
        runSafely(executor)
    }

    /**
     * Submits the enabled check as a Callable and blocks on get until it completes, so when the
     * feature is enabled the readiness handler is in place before flushPendingWork returns.
     */
    private fun runSafely(executor: ExecutorService) {
        // Catches failures from submit and from get, such as a rejected task, an exception thrown
        // inside the task or an interrupted wait, and passes them to
        // ConcurrencyUtils.handleExecutionError instead of throwing to the caller.
        runCatching {
            @Suppress("UnsafeThirdPartyFunctionCall")
            executor
                .submit(
                    Callable {
                        if (getConfigurations().enabled) {
                            onSessionStarted()
                        }
                    },
                ).get()
        }.onFailure { ConcurrencyUtils.handleExecutionError(it) }
    }

    private fun onSessionStarted() {
        initSessionReadiness()
    }

    override fun onAppForeground() {
        getExecutor().execute {
            onSessionEnded()
        }
    }

    /**
     * When enabled, this registers the listeners and readiness handler; when disabled, it removes
     * them and runs the disabled use case, so a foreground event is where a turned-off feature
     * gets shut down.
     */
    private fun onSessionEnded() {
        if (getConfigurations().enabled) {
            initAppStateListeners()
        } else {
            endFlows()
        }
    }

    override fun onAppBackground() {
        getExecutor().execute { onEnabledCheck() }
    }

    /**
     * Only registers; unlike onSessionEnded, it never disposes anything when the feature is off.
     */
    private fun onEnabledCheck() {
        if (getConfigurations().enabled) {
            initAppStateListeners()
        }
    }

    private fun getConfigurations(): AppFlowConfigurations = appFlowConfigurationProvider

    private fun initSessionReadiness() {
        // If the provider yields null the field stays null, so a later call asks the provider
        // again.
        if (sessionDataReadinessHandler == null) {
            val readinessHandler = appFlowApmSessionReadinessHandlerProvider.invoke()
            @Suppress("UNCHECKED_CAST")
            val handler = readinessHandler as SessionDataReadinessHandler?
            sessionDataReadinessHandler = handler
            handler?.let {
                apmSessionLazyDataProvider.addHandler(it)
            }
        }
    }

    private fun initAppStateListeners() {
        // Runs on every call, before the null check, so the session observer is added even when
        // the app state listener already exists.
        addListenerSessionListenerDispatcher()
        if (appStateListener == null) {
            val appStateListenerProvider = appFlowAppStateEventListenerProvider.invoke()
            @Suppress("UNCHECKED_CAST")
            appStateListener = appStateListenerProvider as AppStateListener?
            appStateListener?.let { listener ->
                appStateEventDispatcher.register(listener)
            }
            // Readiness setup sits inside the null check, so it runs only when this call tried to
            // create the listener; initSessionReadiness also guards itself against repeats.
            initSessionReadiness()
        }
    }

    private fun addListenerSessionListenerDispatcher() {
        @Suppress("UnsafeThirdPartyFunctionCall")
        SessionListenerDispatcher.addListener(sessionObserver)
    }

    /**
     * Undoes initAppStateListeners: it removes the observer, unregisters the listener, then
     * removes the readiness handler, leaving both fields null.
     */
    private fun disposeAppStateListeners() {
        removeListenerSessionListenerDispatcher()
        appStateListener?.let { listener ->
            appStateEventDispatcher.unregister(listener)
        }
        appStateListener = null
        disposeSessionReadiness()
    }

    private fun removeListenerSessionListenerDispatcher() {
        @Suppress("UnsafeThirdPartyFunctionCall")
        SessionListenerDispatcher.removeListener(sessionObserver)
    }

    private fun disposeSessionReadiness() {
        sessionDataReadinessHandler?.let { handler ->
            apmSessionLazyDataProvider.removeHandler(handler)
        }
        sessionDataReadinessHandler = null
    }

    /**
     * Listeners are released before the disabled use case runs.
     */
    private fun endFlows() {
        disposeAppStateListeners()
        val appFlowDisabled = appFlowDisabledUseCaseProvider.invoke()
        @Suppress("UNCHECKED_CAST")
        val disabledUseCase = appFlowDisabled as AppFlowUseCase<Unit>?
        disabledUseCase?.invoke(Unit)
    }

    /**
     * The provider must return an ExecutorService, and anything else, including null, makes the
     * cast throw; it is asked again on every call.
     */
    private fun getExecutor(): ExecutorService {
        val executorProvider = executorProvider.invoke()
        return executorProvider as ExecutorService
    }
}
