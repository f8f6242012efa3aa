package ai.belmetor.bganr

import ai.belmetor.anr.di.AnrLocator
import ai.belmetor.bganr.TraceFiles.TRACE_EXTENSION_BASELINE
import ai.belmetor.commons.DefaultExitInfoExtractor
import ai.belmetor.commons.PluginLifecycle
import ai.belmetor.commons.di.CommonsLocator
import ai.belmetor.commons.logging.runOrReportError
import ai.belmetor.commons.snapshot.CaptorConfigurations
import ai.belmetor.commons.snapshot.StateSnapshotCaptor
import ai.belmetor.commons.utils.BuildUtils
import ai.belmetor.library.Belmetor
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import ai.belmetor.library.util.TimeUtils
import ai.belmetor.library.util.threading.PoolProvider
import android.content.Context
import java.io.File

/**
 * ANRs from the exit records (API 30+). Each session gets a directory with a baseline trace
 * marker; at attach the earlier sessions are matched to the exit records (background ANRs), then
 * the remaining ANR records since the last run are synced as early ANRs. While the SDK runs, the
 * state is captured into the current session's directory, for its ANR found at a later start.
 */
internal class BgAnrPlugin : PluginLifecycle {
    private val configurations = object : ConfigurationsProvider {
        override fun isEnabled(): Boolean = AnrLocator.getConfigurationsProvider().run { isEnabled && isAnrReportingEnabled }

        override fun isOtherSessionEnabled(): Boolean = isEnabled()
    }

    private val stateCaptor by lazy {
        StateSnapshotCaptor(
            CaptorConfigurations(
                Belmetor::getApplicationContext,
                CommonsLocator.getCrashesCacheDir()::getCurrentSessionDirectory,
                PoolProvider.getInstance().scheduledExecutor,
            ),
        )
    }

    override fun onAttach(context: Context) {
        if (!BuildUtils.isAndroidROrAbove()) return
        stateCaptor.start()
        PoolProvider.postIOTask {
            runCatching {
                val result = BackgroundAnrMigrator(
                    CommonsLocator.getCrashesCacheDir(),
                    DefaultExitInfoExtractor(),
                    CommonsLocator.getReproScreenshotsCacheDir(),
                    configurations,
                ).migrate(context)
                // Each ANR found is linked to the session it ended (its process name holds that session's id).
                result.incidents.forEach { CommonsLocator.getSessionLinker().link(it, 1, it.processName) }
                AnrLocator.createEarlyAnrSyncer().onEarlyAnrsDetected(context, result.sessionsStartTimes)
            }.runOrReportError("ANRs-V2 -> Couldn't migrate ANRs")
        }
    }

    override fun onRelease() {
        stateCaptor.shutdown()
    }

    override fun onCoreEvent(event: IBGSdkCoreEvent) {
        if (event !is IBGSdkCoreEvent.V3Session.V3SessionStarted || !BuildUtils.isAndroidROrAbove()) return
        PoolProvider.postIOTask {
            runCatching {
                val cacheDir = CommonsLocator.getCrashesCacheDir()
                cacheDir.setCurrentSessionId(event.session.id)
                cacheDir.getCurrentSessionDirectory()?.let { dir ->
                    if (TraceFiles.findBaselineTrace(dir) == null) {
                        File(dir, "${TimeUtils.currentTimeMillis()}-$TRACE_EXTENSION_BASELINE").createNewFile()
                    }
                }
            }.runOrReportError("ANRs-V2 -> Couldn't prepare the session directory")
        }
    }
}
