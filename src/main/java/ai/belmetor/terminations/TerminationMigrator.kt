package ai.belmetor.terminations

import ai.belmetor.commons.DefaultExitInfoExtractor
import ai.belmetor.commons.di.CommonsLocator
import ai.belmetor.commons.models.Incident
import ai.belmetor.commons.models.IncidentMetadata
import ai.belmetor.commons.snapshot.readJsonObject
import ai.belmetor.commons.utils.BuildUtils
import ai.belmetor.library.sessionV3.di.SessionDependencies
import ai.belmetor.terminations.cache.FileSnapshotCache
import android.app.ApplicationExitInfo
import android.content.Context
import java.io.File

/**
 * A termination: the app's process ended while in the foreground, without a crash or an ANR.
 */
internal class TerminationIncident(
    override val metadata: IncidentMetadata = IncidentMetadata.Factory.create(),
) : Incident {
    override val type = Incident.Type.Termination

    override fun getSavingDirOnDisk(ctx: Context) = File(File(ctx.filesDir, "terminations"), metadata.uuid)
}

/**
 * Reads, at a start, the snapshot the last run left: a run whose last capture saw the app in the
 * foreground and that ended in no crash or ANR was terminated. The termination is linked to the
 * session of the snapshot, whose sync then carries it ("ats").
 */
internal object TerminationMigrator {
    private val crashOrAnr = setOf(
        ApplicationExitInfo.REASON_CRASH, ApplicationExitInfo.REASON_CRASH_NATIVE, ApplicationExitInfo.REASON_ANR,
    )

    fun migrate(context: Context, snapshotDir: File?): TerminationIncidentResult {
        val json = snapshotDir?.let { readJsonObject(FileSnapshotCache.getCurrentSnapshotFile(it)) }
        val snapshot: TerminationSnapshot? = if (BuildUtils.isAndroidROrAbove()) {
            val lastExit = DefaultExitInfoExtractor().extract(context, 1)?.firstOrNull()
            PostAndroidRTerminationSnapshot.parse(json)?.takeUnless { lastExit?.reason in crashOrAnr }
        } else {
            PreAndroidRTerminationSnapshot.parse(json)?.takeUnless { it.isInAnr || it.hasCrashed }
        }
        if (snapshot?.foregroundTimeline?.lastOrNull() != true) return TerminationIncidentResult.Empty
        val sessionId = SessionDependencies.getSessionCacheManager().cachedSessions()
            .firstOrNull { "${it.startTime.foregroundMicroStartTime}-${it.randomID}" == snapshot.sessionCompositeId }
            ?.id ?: return TerminationIncidentResult.Empty
        val incident = TerminationIncident()
        CommonsLocator.getSessionLinker().link(incident, 1, sessionId)
        return TerminationIncidentResult.MigratedResult(listOf(incident), listOf(sessionId))
    }
}
