/*
 * Decides when to open the onboarding welcome screen and starts it. showOnboardingIfNeeded waits
 * ten seconds, then calls showWelcomeMessage. That call gives up if the SDK is disabled, the state
 * is disabled, or no usable invocation event exists. Otherwise it presents at once, or it
 * subscribes to core events and waits for a session start (app in background) or for the
 * foreground to become free. The single disposable field limits this to one open subscription.
 * Presenting hands a task to the presentation manager, which resolves and launches the onboarding
 * activity on the current target activity.
 */
package ai.belmetor.bug.onboardingbugreporting.utils

import ai.belmetor.bug.invocation.InvocationManager
import ai.belmetor.bug.onboardingbugreporting.OnboardingActivity
import ai.belmetor.bug.settings.BugReportSettings
import ai.belmetor.library.Belmetor
import ai.belmetor.library.PresentationManager
import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.core.eventbus.coreeventbus.IBGCoreEventSubscriber
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import ai.belmetor.library.core.eventbus.eventpublisher.IBGDisposable
import ai.belmetor.library.diagnostics.IBGDiagnostics
import ai.belmetor.library.invocation.BelmetorInvocationEvent
import ai.belmetor.library.settings.SettingsManager
import ai.belmetor.library.tracking.BelmetorInternalTrackingDelegate
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.threading.PoolProvider
import ai.belmetor.library.util.threading.defensiveLog
import ai.belmetor.library.util.threading.reportOOM
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper

internal class OnboardingMessagePresenter(
    private val settingsManager: SettingsManager = SettingsManager.getInstance(),
    private val invocationManager: InvocationManager = InvocationManager.getInstance(),
    private val bugSettings: BugReportSettings = BugReportSettings.getInstance(),
) : OnboardingPresenter {
    private var disposable: IBGDisposable? = null

    @SuppressLint("BelmetorPublicKeyMissedAnnotation")
    override fun showOnboardingIfNeeded() {
        val shouldAutoShow = settingsManager.shouldAutoShowOnboarding()
        logShouldAutoShow(shouldAutoShow)
        if (shouldAutoShow) {
            // Uses the calling thread's looper when it has one, else the main looper. The state is
            // read when the 10000 ms delay ends, not now.
            Handler(Looper.myLooper() ?: Looper.getMainLooper())
                .postDelayed(
                    {
                        BelmetorSDKLogger.v(TAG, "get welcome message ${bugSettings.getWelcomeMessageState()}")
                        showWelcomeMessage(bugSettings.getWelcomeMessageState())
                    },
                    10000,
                )
        }
    }

    @SuppressLint("BelmetorPublicKeyMissedAnnotation")
    override fun showWelcomeMessage(state: Int) {
        if (!Belmetor.isEnabled()) {
            BelmetorSDKLogger.e(TAG, "Cannot show intro message while SDK is Disabled")
            return
        }

        // 2 is the disabled welcome message state
        if (state == 2) {
            BelmetorSDKLogger.e(TAG, "Cannot show onboarding message while WelcomeMessageState is DISABLED")
            return
        }

        val invocationEvents = invocationManager.getCurrentInvocationEvents()
        // Null, empty, or exactly [NONE] all block the message. [NONE, SHAKE] does not, since only
        // a single-element array is tested for NONE.
        if (invocationEvents == null || invocationEvents.isEmpty() || isInvocationEventNone(invocationEvents)) {
            BelmetorSDKLogger.e(TAG, "Cannot show onboarding message while invocation event is NONE")
            return
        }

        // With a subscription already held, the later branches can still present directly but
        // never open another subscription.
        if (!InstabugCore.isAppOnForeground() && disposable == null) {
            // Wait for a session to start while the app is not in foreground
            disposable =
                IBGCoreEventSubscriber.subscribe { coreEvent -> onSessionEvent(state, coreEvent) }
        } else if (InstabugCore.isForegroundNotBusy()) {
            presentWelcomeMessage(state)
        } else if (disposable == null) {
            disposable =
                IBGCoreEventSubscriber.subscribe {
                    onForegroundAvailable(state, it)
                }
        }
    }

    private fun isInvocationEventNone(invocationEvents: Array<BelmetorInvocationEvent>?): Boolean =
        invocationEvents
            ?.takeIf { it.size == 1 }
            ?.first()
            ?.let {
                it == BelmetorInvocationEvent.NONE
            } ?: false

    /**
     * Returns false when the package manager is null or no activity matches. The API 33 overload
     * takes the flags wrapped in ResolveInfoFlags.
     */
    private fun isIntentResolvable(
        activity: Activity,
        intent: Intent,
    ): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.packageManager?.resolveActivity(
                intent,
                PackageManager.ResolveInfoFlags.of(0L),
            )
        } else {
            // Fallback to older method for backwards compatibility
            @Suppress("DEPRECATION")
            activity.packageManager?.resolveActivity(intent, 0)
        } != null
    }

    private fun logShouldAutoShow(shouldAutoShow: Boolean) {
        BelmetorSDKLogger.v(
            TAG,
            (
                "Checking if should show welcome message, \n" +
                    "                    Should show $shouldAutoShow, \n" +
                    "                    Welcome message state ${bugSettings.getWelcomeMessageState()}"
            ).trimIndent(),
        )
    }

    private fun reportError(state: Int) {
        val baseMessage =
            "Failed to show welcome message with state: " +
                state +
                "\ndue to error at: "

        // Built only to be reported, never thrown, so the non-fatal report carries the activity
        // name in its message.
        val onboardingError = ActivityNotFoundException("OnboardingActivity")
        val errorMessage =
            baseMessage +
                "\n" +
                (
                    onboardingError.message
                        ?: "" // Include the exception message
                )

        // Report the exception
        IBGDiagnostics.reportNonFatal(onboardingError, errorMessage)
    }

    private fun presentWelcomeMessage(state: Int) {
        PresentationManager.getInstance()?.show(createPresentTask(state))
    }

    private fun createPresentTask(state: Int) = ShowWelcomeMessageTask(state, this)

    private class ShowWelcomeMessageTask(
        private val state: Int,
        private val presenter: OnboardingMessagePresenter,
    ) : Runnable {
        override fun run() {
            try {
                val activity = BelmetorInternalTrackingDelegate.getInstance()?.getTargetActivity()
                // A missing or finishing target activity skips the launch with no report.
                if (activity != null && !activity.isFinishing) {
                    val intent = OnboardingActivity.createIntent(activity, state)
                    // An unresolvable intent is reported as non-fatal rather than passed to
                    // startActivity.
                    if (presenter.isIntentResolvable(activity, intent)) {
                        activity.startActivity(intent)
                    } else {
                        presenter.reportError(state)
                    }
                }
            } catch (e: Throwable) {
                defensiveLog(e)
                if (e is OutOfMemoryError) {
                    reportOOM(e)
                }
            }
        }
    }

    private fun clearDisposable() {
        disposable?.dispose()
        disposable = null
    }

    private fun tryShowWelcomeMessage(state: Int) {
        // While the foreground is busy the subscription stays open, so the next
        // ForegroundAvailable event retries.
        if (InstabugCore.isForegroundBusy()) return

        // Presentation is posted to the main thread and the subscription is disposed at once, so
        // no further events schedule another attempt.
        PoolProvider.postMainThreadTask { presentWelcomeMessage(state) }
        clearDisposable()
    }

    private fun onForegroundAvailable(
        state: Int,
        event: IBGSdkCoreEvent,
    ) {
        if (event is IBGSdkCoreEvent.ForegroundAvailable) {
            // Each ForegroundAvailable schedules a check 1000 ms later. The busy state is
            // rechecked then, not at event time.
            val taskDelay: Long = 1000
            PoolProvider.postDelayedTask({ tryShowWelcomeMessage(state) }, taskDelay)
        }
    }

    @SuppressLint("BelmetorPublicKeyMissedAnnotation")
    private fun onSessionEvent(
        state: Int,
        coreEvent: IBGSdkCoreEvent,
    ) {
        // Any session-type event ends the wait, including SessionFinished. Only SessionStarted
        // with a free foreground presents the message, so a busy foreground at that moment means
        // the message is not shown.
        if (coreEvent.type == "session") {
            if (coreEvent is IBGSdkCoreEvent.Session.SessionStarted) {
                if (!InstabugCore.isForegroundBusy()) {
                    presentWelcomeMessage(state)
                }
            }

            clearDisposable()
        }
    }

    companion object {
        private const val TAG = "BELMETOR-BR"
    }
}
