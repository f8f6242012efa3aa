package ai.belmetor.apm

import ai.belmetor.apm.appflow.di.AppFlowDependencies
import ai.belmetor.apm.cache.model.CachedSession
import ai.belmetor.apm.di.CpPlatformProviderImpl
import ai.belmetor.apm.di.ServiceLocator
import ai.belmetor.apm.handler.session.SessionHandler
import ai.belmetor.apm.screenloading.di.ScreenLoadingServiceLocator
import ai.belmetor.apm.uitrace.di.UiTraceServiceLocator
import ai.belmetor.apm.networkinterception.v2.di.NetworkInterceptionModule
import ai.belmetor.apm.util.plugin.ApmPlugin
import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.core.eventbus.coreeventbus.IBGCoreEventSubscriber
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import ai.belmetor.library.core.eventbus.eventpublisher.IBGDisposable
import ai.belmetor.library.core.plugin.Plugin
import ai.belmetor.library.model.common.Session
import ai.belmetor.library.sessionV3.providers.FeatureSessionDataController
import ai.belmetor.library.sessionV3.providers.FeatureSessionDataControllerHost
import ai.belmetor.library.sessionV3.providers.FeatureSessionLazyDataProvider
import android.content.Context

/**
 * The APM feature of the SDK. At init it takes the context and joins the app-launch callbacks to
 * the app; once the SDK runs it follows the core events: each features response sets what APM may
 * do (app flows and the network-log receiver follow it), each SDK session starts an APM session
 * and its end ends it; the app going to the background and back is passed to the app-state
 * listeners. The ended sessions are sent at start and after each session's end; the SDK's v3
 * sessions collect theirs through the session data controller once ready. Every step and event is
 * passed on to the APM parts.
 */
internal class APMPlugin :
    Plugin(),
    FeatureSessionDataControllerHost,
    FeatureSessionLazyDataProvider by ServiceLocator.getSessionDataReadiness() {

    override val sessionDataController: FeatureSessionDataController
        get() = ServiceLocator.getFeatureSessionDataController()

    private var coreEventsDisposable: IBGDisposable? = null

    override fun init(context: Context) {
        super.init(context)
        ServiceLocator.setContext(context.applicationContext ?: context)
        ServiceLocator.getLifecycleHandler(context, isCrossPlatform()).register()
        dispatch { it.onContextAttached(context) }
        dispatch { it.onInit(context) }
    }

    override fun start(context: Context) {
        synchronized(lock) {
            if (coreEventsDisposable == null) {
                coreEventsDisposable = IBGCoreEventSubscriber.subscribe(::onCoreEvent)
            }
        }
        InstabugCore.getRunningSession()?.let(::startSession)
        NetworkInterceptionModule.getManager().registerIfEnabled()
        UiTraceServiceLocator.getManager()?.initializeAsync()
        ScreenLoadingServiceLocator.getScreenLoadingManager()?.startAsync()
        dispatch { it.onStart() }
        ServiceLocator.getSyncManager().syncSessions()
    }

    override fun stop() {
        dispatch { it.onStop() }
        sessionHandler().endSession(SESSION_END_REASON_STOP)
        synchronized(lock) {
            coreEventsDisposable?.dispose()
            coreEventsDisposable = null
        }
    }

    override fun wake() {
        dispatch { it.onResume() }
        ServiceLocator.getAppStateDispatcher().dispatchForeground()
    }

    override fun sleep() {
        dispatch { it.onPause() }
        ServiceLocator.getAppStateDispatcher().dispatchBackground()
    }

    /**
     * When the current APM session started, in milliseconds since the epoch; 0 without one.
     */
    override val lastActivityTime: Long
        get() = (sessionHandler().getCurrentSession() as? CachedSession)?.startTimestampMicros?.div(1000) ?: 0L

    override val isFeatureEnabled: Boolean
        get() = ServiceLocator.getConfigurationProvider().isApmEnabled

    private fun onCoreEvent(event: IBGSdkCoreEvent) {
        when (event) {
            is IBGSdkCoreEvent.FeaturesFetched -> {
                ServiceLocator.getConfigurationSettings()
                    .applyConfiguration(ServiceLocator.createConfigurationBuilder().build(event.response))
                UiTraceServiceLocator.getManager()?.onFeatureStateChanged()
                ScreenLoadingServiceLocator.getScreenLoadingManager()?.reconfigureAsync()
                AppFlowDependencies.getAppFlowManager().onAppForeground()
                NetworkInterceptionModule.getManager().applyConfiguration()
            }

            is IBGSdkCoreEvent.Session.SessionStarted -> InstabugCore.getRunningSession()?.let {
                startSession(it)
                dispatch { plugin -> plugin.startScreenRendering() }
            }

            is IBGSdkCoreEvent.V3Session.V3SessionStarted -> startSession(event.session)

            is IBGSdkCoreEvent.Session.SessionFinished,
            is IBGSdkCoreEvent.V3Session.V3SessionFinished -> {
                sessionHandler().endSession(SESSION_END_REASON_FINISH)
                ServiceLocator.getSyncManager().syncSessions()
            }

            else -> {}
        }
        dispatch { it.onSdkEvent(event) }
    }

    private fun startSession(session: Session) = sessionHandler().startSession(session)

    private fun sessionHandler(): SessionHandler = ServiceLocator.getSessionHandler()

    private fun dispatch(listener: PluginListener) =
        ServiceLocator.getPluginManager().plugins.forEach { plugin: ApmPlugin -> listener.onPlugin(plugin) }

    private fun isCrossPlatform(): Boolean = CpPlatformProviderImpl().invoke()

    companion object {
        /** Held while an APM session is created, so two are never current at once. */
        @JvmField
        val lock = Any()

        private const val SESSION_END_REASON_FINISH = 0
        private const val SESSION_END_REASON_STOP = 1
    }
}
