package ai.belmetor.bug

import ai.belmetor.bug.internal.video.AutoScreenRecordingManager
import ai.belmetor.bug.invocation.InvocationManager
import ai.belmetor.bug.invocation.SessionInvocationListener
import ai.belmetor.bug.onboardingbugreporting.utils.OnboardingMessagePresenter
import ai.belmetor.bug.proactivereporting.ProactiveReportingManager
import ai.belmetor.bug.proactivereporting.configs.ProactiveReportingConfigStore
import ai.belmetor.bug.settings.BugReportSettings
import ai.belmetor.bug.settings.ReportSettings
import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.core.eventbus.coreeventbus.IBGCoreEventSubscriber
import ai.belmetor.library.core.eventbus.eventpublisher.IBGDisposable
import ai.belmetor.library.core.plugin.Plugin
import ai.belmetor.library.core.plugin.PluginPromptOption
import ai.belmetor.library.frustratingexperience.FrustratingExperienceEventBus
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator
import ai.belmetor.library.settings.SettingsManager
import ai.belmetor.library.util.LocaleUtils
import ai.belmetor.library.util.threading.PoolProvider
import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * The bug reporting feature. Once started it hands the SDK's core events to CoreEventReceiver and
 * the frustrating experiences to proactive reporting, runs the invokers while a session runs, and
 * shows the welcome message once after its delay; stopping switches invocation off.
 */
class BugPlugin : Plugin() {
    private var coreEvents: IBGDisposable? = null
    private var frustratingExperiences: IBGDisposable? = null
    private var sessionInvocation: SessionInvocationListener? = null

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
        if (frustratingExperiences == null) {
            val proactiveReporting = ProactiveReportingManager(ProactiveReportingConfigStore)
            frustratingExperiences = FrustratingExperienceEventBus.subscribe(proactiveReporting::onFrustratingExperience)
        }
        if (sessionInvocation == null) {
            sessionInvocation = SessionInvocationListener(InvocationManager.getInstance()).apply { subscribe() }
        }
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
        frustratingExperiences?.dispose()
        frustratingExperiences = null
        sessionInvocation?.unsubscribe()
        sessionInvocation = null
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

    /**
     * One option for each report type the host left enabled, in the types' order.
     */
    override val promptOptions: List<PluginPromptOption>
        get() {
            val context = contextWeakReference?.get() ?: return emptyList()
            val locale = InstabugCore.getLocale(context)
            return ReportType.entries.filter { ReportSettings.getInstance().isFeatureEnabled(it.key) }.map { type ->
                PluginPromptOption().apply {
                    order = type.ordinal
                    promptOptionIdentifier = type.promptOptionIdentifier
                    icon = type.icon
                    title = LocaleUtils.getLocaleStringResource(locale, type.title, context)
                    description = LocaleUtils.getLocaleStringResource(locale, type.description, context)
                }
            }
        }

    /**
     * The report types: the key is the type's name in ReportSettings and on a report; a prompt
     * option carries the type's identifier.
     */
    enum class ReportType(
        val key: String,
        val promptOptionIdentifier: Int,
        @StringRes val title: Int,
        @StringRes val description: Int,
        @DrawableRes val icon: Int,
    ) {
        BUG("bug", 0, R.string.ibg_prompt_option_bug_title, R.string.ibg_prompt_option_bug_description, R.drawable.ibg_bug_ic_prompt_bug),
        FEEDBACK("feedback", 1, R.string.ibg_prompt_option_feedback_title, R.string.ibg_prompt_option_feedback_description, R.drawable.ibg_bug_ic_prompt_feedback),
        QUESTION("ask a question", 2, R.string.ibg_prompt_option_question_title, R.string.ibg_prompt_option_question_description, R.drawable.ibg_bug_ic_prompt_question),
    }
}
