/*
 * Drives the proactive reporting dialog's actions. When the dialog is shown or ignored, the
 * presenter logs a diagnostics event and sets the bug plugin state on the IO executor, and on
 * shown it also records the last modal time. Reporting logs, fires the SDK-invoked callback and
 * tags the current bug with the experience. It then may capture a screenshot, and finally opens
 * bug reporting and finishes the dialog on the main thread. The view may be null, and each
 * view-dependent step is then skipped quietly.
 */
package ai.belmetor.bug.proactivereporting.ui

import ai.belmetor.bug.BugPlugin
import ai.belmetor.bug.R
import ai.belmetor.bug.SdkStateManager
import ai.belmetor.bug.di.ServiceLocator
import ai.belmetor.bug.utils.ScreenshotCaptor
import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.core.ui.BaseContract
import ai.belmetor.library.core.ui.BasePresenter
import ai.belmetor.library.diagnostics.IBGDiagnostics
import ai.belmetor.library.internal.video.MediaProjectionHelper
import ai.belmetor.library.settings.SettingsManager
import ai.belmetor.library.util.threading.PoolProvider

import android.net.Uri

import androidx.annotation.StringRes

import java.util.concurrent.ThreadPoolExecutor

/**
 * Presenter for the proactive reporting dialog.
 */
internal class ProactiveReportingPresenter(
    private val proactiveReportingView: ProactiveReportingView?,
) : BasePresenter<ProactiveReportingView?>(proactiveReportingView),
    BaseContract.Presenter<ProactiveReportingView?> {
    /**
     * Diagnostics, settings and bug-state work all run on this executor, off the UI thread.
     */
    private val ioExecutor: ThreadPoolExecutor = PoolProvider.getInstance().ioExecutor
    /**
     * Diagnostics event names for the three dialog outcomes: ignored, reported and shown.
     */
    private val ignoredKey = "proactive_bugs_modal_ignored"
    private val reportedKey = "proactive_bugs_modal_reported"
    private val triggersKey = "proactive_bugs_modal_triggers"

    /**
     * Screenshot success and screenshot failure both lead to the same navigation, so only the
     * screenshot step is optional on the way to bug reporting.
     */
    fun reportFrustratingExperience(
        type: String?,
        frustratingExperienceId: Long?,
    ) {
        ioExecutor.execute {
            logEvent(reportedKey)
            notifySdkInvoked()
            // A missing id is stored as external id 0.
            attachReportDetails(type, frustratingExperienceId ?: 0L)

            // When a screenshot is captured, its path is set on the current bug before navigating.
            if (isScreenshotAllowed()) {
                ScreenshotCaptor.capture(
                    object : ScreenshotCaptor(), ScreenshotCaptor.CaptureCallback {
                        override fun onScreenshotCaptured(screenshotUri: Uri?) {
                            SdkStateManager.getInstance().getCurrentBugInfo()?.setScreenshotUrl(
                                screenshotUri?.path,
                            )
                            dispatchBugReportingNavigation()
                        }

                        override fun onScreenshotFailed(error: Throwable?) {
                            dispatchBugReportingNavigation()
                        }
                    },
                )
            } else {
                dispatchBugReportingNavigation()
            }
        }
    }

    /**
     * Only "Force restarts" has a title. Any other type, or null, returns null, and the dialog
     * then shows an empty title.
     */
    @StringRes
    fun getTitleResId(
        type: String?,
    ): Int? =
        when (type) {
            "Force restarts" -> R.string.ib_frustrating_experience_force_restart_dialog_title
            else -> null
        }

    fun onDialogShown() {
        ioExecutor.execute {
            logEvent(triggersKey)
            // Update the timestamp of the last modal shown
            ServiceLocator.getProactiveReportingConfigProvider().apply {
                // Wall-clock milliseconds, which the manager's shouldShowModal compares against
                // the modals gap.
                setLastModalTime(System.currentTimeMillis())
            }
            // Mark the plugin state as shown (state = 1)
            setPluginState(entryState = 1)
        }
    }

    fun onDialogIgnored() {
        ioExecutor.execute {
            logEvent(ignoredKey)
            // Reset the plugin state (state = 0)
            setPluginState(entryState = 0)
        }

        // Finishes on the calling thread right away, without waiting for the IO logging.
        view?.get()?.finishActivity()
    }

    private fun logEvent(name: String) {
        IBGDiagnostics.logEvent(name)
    }

    private fun notifySdkInvoked() {
        val onSdkInvokedCallback = InstabugCore.getOnSdkInvokedCallback()
        if (onSdkInvokedCallback != null) {
            onSdkInvokedCallback.onSdkInvoked()
        }
    }

    /**
     * Without a view context nothing is attached, not even the tags. With one, the current bug
     * gets the "Frustrating experience" tag, the type tag when the type is present, and the id as
     * its external id.
     */
    private fun attachReportDetails(
        type: String?,
        id: Long,
    ) {
        val context = view?.get()?.viewContext
        if (context != null) {
            SdkStateManager.getInstance().setActivity(context)
            SdkStateManager.getInstance().getCurrentBugInfo()?.addTag("Frustrating experience")
            if (type != null) {
                SdkStateManager.getInstance().getCurrentBugInfo()?.addTag(type)
            }
            SdkStateManager.getInstance().getCurrentBugInfo()?.setExternalId(id)
        }
    }

    /**
     * When media-projection screenshots are off, only the initial-screenshot setting counts. When
     * they are on, a view context and an available projection service are also required.
     */
    private fun isScreenshotAllowed(): Boolean {
        if (!SettingsManager.getInstance().isScreenshotByMediaProjectionEnabled()) {
            return SettingsManager.isInitialScreenShotAllowed()
        }

        val viewContext = view?.get()?.viewContext
        return viewContext != null &&
            SettingsManager.isInitialScreenShotAllowed() &&
            MediaProjectionHelper.isMediaProjectionServiceAvailable(viewContext)
    }

    /**
     * Posted to the main thread because it starts and finishes activities. Bug reporting is opened
     * before the dialog finishes.
     */
    private fun dispatchBugReportingNavigation() {
        PoolProvider.postMainThreadTask {
            view?.get()?.openBugReporting()
            view?.get()?.finishActivity()
        }
    }

    /**
     * Does nothing when the plugin lookup doesn't yield a BugPlugin.
     */
    private fun setPluginState(
        entryState: Int,
    ) {
        val plugin =
            InstabugCore.getXPlugin(
                BugPlugin::class.java,
            ) as? BugPlugin
        plugin?.setState(entryState)
    }
}
