/*
 * Forwards session replay calls to a delegate that is created lazily and dropped again depending
 * on whether session replay is enabled. Each public method queues its work on the feature-flags
 * executor, and only that work reads or writes the sessionReplayDelegate field. Session replay
 * counts as enabled when the configurations report it active and the core reports V3 sessions
 * enabled. A features-fetched event first stores the response in the configurations. If replay is
 * now enabled, it resolves the delegate, passes it the event and a configuration update, and
 * finally clears the delegate if replay is disabled.
 */
package ai.belmetor.library.sessionreplay

import ai.belmetor.library.OnSessionReplayLinkReady
import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import ai.belmetor.library.sessionreplay.configurations.SessionReplayConfigurations
import ai.belmetor.library.sessionreplay.di.SessionReplayLocator
import ai.belmetor.library.sessionreplay.model.SessionLog
import ai.belmetor.library.util.extenstions.logVerbose
import java.util.concurrent.Executor
import java.util.concurrent.Future

internal class SessionReplayDelegateManager(
    private val featuresFlagsCheckerExecutor: Executor,
    private val srDelegateFactory: Function0<SessionReplayDelegate?>,
    private val srConfigurationsHandler: SessionReplayConfigurations,
) : SessionReplayDelegate, ConfigCallbackRegistry {
    /**
     * Null while replay is disabled or before first use; set only by resolveDelegate and cleared
     * only by clearEvaluatorIfDisabled.
     */
    private var sessionReplayDelegate: SessionReplayDelegate? = null

    override fun processFuture(future: Future<*>) {
        featuresFlagsCheckerExecutor.execute {
            sessionReplayDelegate
                .resolveDelegate()
                ?.processFuture(future)
        }
    }

    override fun onNewEvent(event: IBGSdkCoreEvent) {
        featuresFlagsCheckerExecutor.execute {
            // A features-fetched event is routed through processFeaturesFetched so the new
            // configuration is stored before a delegate is resolved. Other events reach a delegate
            // only if one exists or can be created now.
            when (event) {
                is IBGSdkCoreEvent.FeaturesFetched -> processFeaturesFetched(event)
                else -> sessionReplayDelegate.resolveDelegate()?.onNewEvent(event)
            }
        }
    }

    override fun registerCallback(change: Function1<SessionReplayConfigurations, Unit>) {
        featuresFlagsCheckerExecutor.execute {
            // The caller's change is applied first, so enablement below reflects it. A newly
            // enabled state creates a delegate, and an existing delegate gets one last update
            // before being dropped if replay is now disabled.
            change(srConfigurationsHandler)
            sessionReplayDelegate.resolveDelegate()?.updateConfigurations()
            clearEvaluatorIfDisabled()
        }
    }

    override fun updateConfigurations() {
        featuresFlagsCheckerExecutor.execute {
            sessionReplayDelegate.resolveDelegate()?.updateConfigurations()
            clearEvaluatorIfDisabled()
        }
    }

    /**
     * Logs are stored only while a delegate is live, i.e. while session replay is enabled; the
     * logging controller then decides per log.
     */
    override fun append(log: SessionLog) {
        featuresFlagsCheckerExecutor.execute {
            // No delegate is resolved here, so logs appended before one exists are discarded.
            if (sessionReplayDelegate != null) SessionReplayLocator.frameCapturer.storeLogAsync(log)
        }
    }

    private fun processFeaturesFetched(eventBase: IBGSdkCoreEvent.FeaturesFetched) {
        "Features configurations fetched, processing new configurations".logVerbose(
            "BELMETOR-SR",
        )
        srConfigurationsHandler.setKey(eventBase.response)
        // The receiver may be null, so both calls use safe access; with no delegate neither is
        // made.
        sessionReplayDelegate.resolveDelegate().apply {
            this?.onNewEvent(eventBase)
            this?.updateConfigurations()
        }
        clearEvaluatorIfDisabled()
    }

    // A delegate is only created while session replay is enabled
    private fun SessionReplayDelegate?.resolveDelegate(): SessionReplayDelegate? =
        this ?: (if (isSessionReplayEnabled()) srDelegateFactory() else null).also {
            sessionReplayDelegate = it
        }

    private fun clearEvaluatorIfDisabled() {
        // Runs after forwarding, so a delegate left over from an enabled state still receives that
        // call before being dropped.
        if (!isSessionReplayEnabled()) {
            sessionReplayDelegate = null
        }
    }

    override fun setLinkReadyListener(onSessionReplayLinkReady: OnSessionReplayLinkReady) {
        featuresFlagsCheckerExecutor.execute {
            // Does not create a delegate; when none exists, the listener is called at once with
            // null.
            sessionReplayDelegate?.setLinkReadyListener(onSessionReplayLinkReady)
                ?: onSessionReplayLinkReady.onSessionReplayLinkReady(null)
        }
    }

    private fun isSessionReplayEnabled() =
        srConfigurationsHandler.isSessionReplayActive && InstabugCore.isV3SessionEnabled()
}
