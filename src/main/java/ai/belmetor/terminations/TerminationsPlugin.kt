package ai.belmetor.terminations

import ai.belmetor.commons.PluginLifecycle
import ai.belmetor.commons.snapshot.Captor
import ai.belmetor.crash.utils.CrashReportingUtility
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import ai.belmetor.terminations.di.TerminationsModule
import android.content.Context

/**
 * Keeps the termination snapshots while crash reporting is enabled: the captor runs from attach
 * until release, and starts or stops when the features change. At attach the last run's snapshot
 * is looked at for a termination first.
 */
internal class TerminationsPlugin : PluginLifecycle {
    private val captor: Captor by lazy { TerminationCaptor.CaptorFactory.createCaptor() }

    override fun onAttach(context: Context) {
        // Before the captor's first capture replaces the last run's snapshot.
        if (CrashReportingUtility.isCrashReportingEnabled()) {
            TerminationMigrator.migrate(context, TerminationsModule.cacheDirectory().fileDirectory)
        }
        applyEnabled()
    }

    override fun onRelease() {
        captor.shutdown()
    }

    override fun onCoreEvent(event: IBGSdkCoreEvent) {
        when (event) {
            is IBGSdkCoreEvent.V3Session.V3StartedInForeground ->
                TerminationsModule.sessionCompositeId = "${event.startTime}-${event.partialId}"

            is IBGSdkCoreEvent.Features.Updated, is IBGSdkCoreEvent.FeaturesFetched -> applyEnabled()
            else -> {}
        }
    }

    private fun applyEnabled() {
        if (CrashReportingUtility.isCrashReportingEnabled()) captor.start() else captor.shutdown()
    }
}
