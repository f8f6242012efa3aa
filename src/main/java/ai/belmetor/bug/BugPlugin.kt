package ai.belmetor.bug

import ai.belmetor.bug.internal.video.AutoScreenRecordingManager
import ai.belmetor.bug.invocation.InvocationManager
import ai.belmetor.bug.invocation.SessionInvocationListener
import ai.belmetor.bug.onboardingbugreporting.utils.OnboardingMessagePresenter
import ai.belmetor.bug.settings.BugReportSettings
import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.core.eventbus.coreeventbus.IBGCoreEventSubscriber
import ai.belmetor.library.core.eventbus.eventpublisher.IBGDisposable
import ai.belmetor.library.core.plugin.Plugin
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator
import ai.belmetor.library.settings.SettingsManager
import ai.belmetor.library.util.threading.PoolProvider
import android.content.Context

/**
 * The bug reporting feature. Once started it hands the SDK's core events to CoreEventReceiver and
 * runs the invokers while a session runs, and shows the welcome message once after its delay;
 * stopping switches invocation off.
 */
class BugPlugin : Plugin() {
    private var coreEvents: IBGDisposable? = null

    /**
     * 1 while a proactive-reporting modal is up, 0 otherwise.
     */
    @Volatile
    var state: Int = 0
        private set

    fun setState(state: Int) {
        this.state = state
    }

    override fun start(context: Context) {
        val appContext = context.applicationContext ?: context
        if (coreEvents == null) {
            coreEvents = IBGCoreEventSubscriber.subscribe { event -> CoreEventReceiver.onCoreEvent(appContext, event) }
        }
        SessionInvocationListener(InvocationManager.getInstance()).subscribe()
        CoreEventReceiver.subscribeAnalytics()
        OnboardingMessagePresenter().showOnboardingIfNeeded()
        // The screen recording switches invocation off while it runs, and back on after.
        CoreServiceLocator.setInvocationManagerContract(InvocationManager.getInstance())
        if (SettingsManager.getInstance().isAutoScreenRecordingEnabled) prepareAutoScreenRecording()
    }

    /**
     * Puts the auto screen recording's record button on the current screen.
     */
    fun prepareAutoScreenRecording() {
        PoolProvider.postMainThreadTask { AutoScreenRecordingManager.getInstance().prepare() }
    }

    override fun stop() {
        InvocationManager.getInstance().switchOffInvocation()
        CoreEventReceiver.unsubscribeAnalytics()
        coreEvents?.dispose()
        coreEvents = null
    }

    override fun wake() {}

    override fun sleep() {}

    /**
     * When categories were last fetched, the bug feature's last contact with the backend.
     */
    override val lastActivityTime: Long
        get() = BugReportSettings.getInstance().lastReportCategoriesFetchTime

    override val isFeatureEnabled: Boolean
        get() = InstabugCore.isFeatureEnabled("BUG_REPORTING")
}
