/*
 * Routes core SDK events to bug-reporting work. The static onCoreEvent matches each incoming event
 * and passes it to one private method on the single shared instance. Those methods mostly hand off
 * to stores, caches and jobs reached through ServiceLocator or singletons. Configuration changes
 * and repro-state changes end the same way: repro capturing is re-evaluated against the
 * configurations provider, and a screenshot configuration-changed analytics event is posted.
 * onSdkDismissed notifies the dismiss callback before clearing session state, because the callback
 * reads the bug and the dismiss type from that state.
 */
package ai.belmetor.bug

import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import ai.belmetor.library.core.eventbus.eventpublisher.IBGDisposable
import ai.belmetor.library.frustratingexperience.FrustratingExperienceEvent
import ai.belmetor.library.frustratingexperience.FrustratingExperienceEventBus
import ai.belmetor.library.screenshot.analytics.AnalyticsEvent
import ai.belmetor.library.screenshot.subscribers.ScreenshotsAnalyticsEventBus
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.bug.di.ServiceLocator
import ai.belmetor.bug.network.NormalBugsStore
import ai.belmetor.bug.network.ProactiveBugsStore
import ai.belmetor.bug.proactivereporting.configs.ProactiveReportingConfigParser
import ai.belmetor.bug.settings.BugReportSettings
import ai.belmetor.bug.view.actionList.service.ReportCategoriesJob

import android.content.Context
import org.json.JSONObject

class CoreEventReceiver private constructor() {

    private fun onUserLoggedOut() {
        BugReportSettings.getInstance().setLastResetTime(0)
    }

    private fun onSdkVersionChanged(context: Context) {
        ServiceLocator.getBugsStore().loadBugs(context)
    }

    private fun onConfigurationChanged(response: String) {
        val configHandler = ServiceLocator.getBugsCache()
        configHandler.updateConfigurations(response)
        // Proactive reporting's keys sit at the top of the features response.
        ProactiveReportingConfigParser.handle(runCatching { JSONObject(response) }.getOrNull())
        FrustratingExperienceEventBus.post(FrustratingExperienceEvent.ConfigUpdated())
        val reproCapturingProxy = ServiceLocator.getReproCapturingProxy()
        val provider = ServiceLocator.getConfigurationsProvider()
        // Evaluation runs only after the cache has taken the new response and the
        // frustrating-experience bus has been told of the update.
        reproCapturingProxy.evaluate(provider)
        ScreenshotsAnalyticsEventBus.post(AnalyticsEvent.ScreenshotEvent.OnConfigurationChanged)
    }

    private fun onReproStateChanged(modesMap: Map<*, *>) {
        ServiceLocator.getBugsCache().handle(modesMap)
        val reproCapturingProxy = ServiceLocator.getReproCapturingProxy()
        val provider = ServiceLocator.getConfigurationsProvider()
        reproCapturingProxy.evaluate(provider)
        ScreenshotsAnalyticsEventBus.post(AnalyticsEvent.ScreenshotEvent.OnConfigurationChanged)
    }

    private fun startNetworkWorkers() {
        NormalBugsStore.getInstance().start()
        ProactiveBugsStore.getInstance().start()
    }

    private fun startActionListService() {
        ReportCategoriesJob.getInstance().start()
    }

    private fun clearSessionState() {
        SdkStateManager.getInstance().clear()
    }

    private fun notifyDismissCallback() {
        // The callback fires only when a callback is set, a bug is present and a dismiss type is
        // recorded; if any is missing, nothing is reported. The dismiss type and the bug's type
        // are both passed through DismissTypeMapper.map before the call.
        if (BugReportSettings.getInstance().getDismissCallback() != null && SdkStateManager.getInstance().getBug() != null && SdkStateManager.getInstance().getDismissType() != null) {
            BugReportSettings.getInstance().getDismissCallback()!!.call(
                DismissTypeMapper.map(SdkStateManager.getInstance().getDismissType()),
                DismissTypeMapper.map(SdkStateManager.getInstance().getBug()!!.getBugType())
            )
        }
    }

    companion object {
        @JvmField
        val instance: CoreEventReceiver = CoreEventReceiver()

        /**
         * Null means not subscribed. subscribeAnalytics sets it only when it is null, so repeated
         * calls keep one subscription. unsubscribeAnalytics disposes it and resets it to null, so
         * a later subscribe creates a fresh one.
         */
        private var subscription: IBGDisposable? = null

        @JvmStatic
        fun onCoreEvent(context: Context?, coreEvent: IBGSdkCoreEvent) {
            BelmetorSDKLogger.v("BELMETOR-BR", "receive new Belmetor core event: $coreEvent")

            // Payload-free events are compared by equality, while FeaturesFetched and ReproState
            // are checked by type to reach their response and modesMap. Any other event is only
            // logged.
            if (coreEvent == IBGSdkCoreEvent.NetworkActivated) {
                instance.startNetworkWorkers()
            } else if (coreEvent == IBGSdkCoreEvent.Session.SessionStarted) {
                instance.startActionListService()
            } else if (coreEvent == IBGSdkCoreEvent.User.LoggedOut) {
                instance.onUserLoggedOut()
            } else if (coreEvent == IBGSdkCoreEvent.SdkVersionChanged) {
                // A SdkVersionChanged event that arrives with a null context is dropped, because
                // loading bugs needs a context.
                if (context != null) {
                    instance.onSdkVersionChanged(context)
                }
            } else if (coreEvent is IBGSdkCoreEvent.FeaturesFetched) {
                instance.onConfigurationChanged(coreEvent.response)
            } else if (coreEvent is IBGSdkCoreEvent.ReproState) {
                instance.onReproStateChanged(coreEvent.modesMap)
            }
        }

        @JvmStatic
        fun onSdkDismissed() {
            BelmetorSDKLogger.d("BELMETOR-BR", "SDK dismissed Handle sdk dismissing")
            instance.notifyDismissCallback()
            instance.clearSessionState()
        }

        @JvmStatic
        fun subscribeAnalytics() {
            if (subscription == null) {
                subscription = ScreenshotsAnalyticsEventBus.subscribe(ServiceLocator.getBugsProductAnalyticsCollector())
            }
        }

        @JvmStatic
        fun unsubscribeAnalytics() {
            if (subscription != null) {
                subscription!!.dispose()
            }
            subscription = null
        }
    }
}
