/*
 * Reacts to frustrating-experience events by scheduling the proactive reporting dialog and by
 * linking backend external ids to locally saved bug reports. Each event moves to an IO task and is
 * routed by type. Detected either schedules the dialog after the detection gap, keeps it as the
 * single pending detection, or drops it, and ConfigUpdated retries that pending detection. Synced
 * and BugReportSaved together get an external id onto its bug whichever arrives first. The pending
 * detection and the externalIds map are the state these paths share. The dialog's presenter
 * records the last modal time that gates the next showing.
 */
package ai.belmetor.bug.proactivereporting

import ai.belmetor.bug.SdkStateManager
import ai.belmetor.bug.di.ServiceLocator
import ai.belmetor.bug.network.ProactiveBugsStore
import ai.belmetor.bug.proactivereporting.configs.ProactiveReportingConfigProvider
import ai.belmetor.bug.proactivereporting.ui.ProactiveReportingDialogActivity
import ai.belmetor.library.PresentationManager
import ai.belmetor.library.frustratingexperience.FrustratingExperienceEvent
import ai.belmetor.library.tracking.BelmetorInternalTrackingDelegate
import ai.belmetor.library.util.TimeUtils
import ai.belmetor.library.util.threading.PoolProvider

import java.util.concurrent.TimeUnit

internal class ProactiveReportingManager(
    private val configsProvider: ProactiveReportingConfigProvider,
) : FrustratingExperienceEventListener {

    /**
     * Holds at most one detection: a newer one replaces it, and it is cleared only when
     * flushPendingDetected schedules it.
     */
    private var pendingDetected: FrustratingExperienceEvent.Detected? = null
    /**
     * External ids keyed by bug internal id. An entry stays here while the stored bug can't be
     * updated yet and is removed in handleBugReportSaved once written.
     */
    private val externalIds = mutableMapOf<Long, String>()

    /**
     * Returns at once, and all handling, including the repository writes, runs on the IO pool.
     */
    override fun onFrustratingExperience(event: FrustratingExperienceEvent) {
        PoolProvider.postIOTask {
            dispatchEvent(event)
        }
    }

    /**
     * Order matters. A showable dialog wins. Otherwise the detection is kept only when the backend
     * supports the feature, so a later config update can show it, and is ignored when it doesn't.
     */
    private fun handleDetected(detected: FrustratingExperienceEvent.Detected) = when {
        shouldShowModal() -> scheduleDetected(detected)
        configsProvider.isProactiveReportingBEAvailable() -> storePendingDetected(detected)
        else -> Unit
    }

    /**
     * The gap is configured in seconds, so a detection gap of 10 posts showModal after 10,000 ms.
     * This call doesn't record the last modal time; the dialog presenter does.
     */
    private fun scheduleDetected(detected: FrustratingExperienceEvent.Detected) {
        PoolProvider.postDelayedTask(
            { showModal(detected) },
            TimeUnit.SECONDS.toMillis(configsProvider.getDetectionGap()),
        )
    }

    private fun storePendingDetected(detected: FrustratingExperienceEvent.Detected) {
        pendingDetected = detected
    }

    /**
     * True only when the feature is enabled and the modals gap has elapsed since the stored last
     * modal time. The gap is converted from seconds to milliseconds, so 3600 becomes 3,600,000.
     */
    private fun shouldShowModal(): Boolean {
        return configsProvider.isEnabled() &&
            TimeUtils.hasXHoursPassed(
                configsProvider.getLastModalTime(),
                TimeUnit.SECONDS.toMillis(configsProvider.getModalsGap()),
            )
    }

    /**
     * Called on ConfigUpdated. If the dialog still can't be shown, the pending detection stays for
     * the next update.
     */
    private fun flushPendingDetected() {
        val detected = pendingDetected ?: return
        if (shouldShowModal()) {
            scheduleDetected(detected)
            pendingDetected = null
        }
    }

    /**
     * Synced events without an external id are ignored.
     */
    private fun handleSynced(synced: FrustratingExperienceEvent.Synced) {
        val externalId = synced.externalId ?: return

        // A bug report for this internal id is currently in progress, so the external id is
        // linked to it right away.
        if (SdkStateManager.getInstance().getCurrentBugInfo() != null
            && SdkStateManager.getInstance().getCurrentBugInfo()?.getId() == synced.internalId
        ) {
            SdkStateManager.getInstance().getCurrentBugInfo()?.linkExternalId(externalId) ?: return
            return
        }

        when {
            // The repository call returns whether the stored bug was updated, and on success the
            // proactive bugs store is started.
            ServiceLocator.getIOWriteRepository().updateBugExternalId(
                bugInternalId = synced.internalId,
                externalId = externalId,
            ) -> {
                ProactiveBugsStore.getInstance().start()
            }

            // If the external id can't be updated yet, we store it in a map with the internal id
            // as the key until the bug report is saved.
            else -> {
                externalIds.put(synced.internalId, externalId)
            }
        }
    }

    /**
     * Completes the Synced path: an id parked in externalIds is written now that the report
     * exists, then removed from the map, and the store is started. Without a parked id nothing
     * happens.
     */
    private fun handleBugReportSaved(saved: FrustratingExperienceEvent.BugReportSaved) {
        // We check if we have the external id for this internal id in the map
        if (externalIds.containsKey(saved.internalId)) {
            // if we have it, we update the external id for the bug report
            externalIds[saved.internalId]?.let {
                ServiceLocator.getIOWriteRepository().updateBugExternalId(
                    bugInternalId = saved.internalId,
                    externalId = it,
                )
                externalIds.remove(saved.internalId)
                ProactiveBugsStore.getInstance().start()
            }
        }
    }

    private companion object {
        /**
         * Written as an extension on the manager so this companion helper can reach the manager's
         * private handlers and state.
         */
        private fun ProactiveReportingManager.dispatchEvent(event: FrustratingExperienceEvent) {
            when (event) {
                is FrustratingExperienceEvent.Detected -> handleDetected(event)
                is FrustratingExperienceEvent.Synced -> handleSynced(event)

                is FrustratingExperienceEvent.BugReportSaved -> {
                    handleBugReportSaved(event)
                }

                is FrustratingExperienceEvent.ConfigUpdated -> {
                    flushPendingDetected()
                }
            }
        }

        /**
         * Runs from the delayed task and hands the launch to PresentationManager instead of
         * starting the activity directly.
         */
        private fun showModal(
            detected: FrustratingExperienceEvent.Detected,
        ) {
            PresentationManager.getInstance().show {
                launchDialog(detected)
            }
        }

        /**
         * Starts the dialog from the currently tracked activity, passing the detection's type and
         * internal id as intent extras. If no activity is tracked, nothing is shown and the
         * detection is dropped.
         */
        private fun launchDialog(
            detected: FrustratingExperienceEvent.Detected,
        ) {
            val context = BelmetorInternalTrackingDelegate.getInstance().getCurrentActivity()
            context?.startActivity(
                ProactiveReportingDialogActivity.createIntent(
                    context = context,
                    type = detected.type,
                    experienceId = detected.internalId,
                ),
            )
        }
    }
}
