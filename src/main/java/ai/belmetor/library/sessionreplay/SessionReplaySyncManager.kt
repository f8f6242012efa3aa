/*
 * Runs one sync pass over cached sessions not yet marked as evaluated for session replay, skipping
 * the current session. Sessions with no stored replay metadata are only marked evaluated. Sessions
 * whose metadata status is not RUNNING get a SessionMetadata built for them and offered to the
 * sync listener, and are marked evaluated afterwards. A rejected session also loses its files,
 * metadata and SR flag. The network job starts at the end of every run.
 */
package ai.belmetor.library.sessionreplay

import ai.belmetor.library.InstabugNetworkJob
import ai.belmetor.library.SessionSyncListener
import ai.belmetor.library.core.plugin.PluginRegistry
import ai.belmetor.library.internal.filestore.FileOperation
import ai.belmetor.library.model.v3Session.IBGSession as IbgSession
import ai.belmetor.library.sessionV3.cache.SessionCacheManager
import ai.belmetor.library.sessionV3.manager.SessionV3Manager
import ai.belmetor.library.sessionV3.providers.FeatureSessionDataController
import ai.belmetor.library.sessionreplay.model.SRData
import ai.belmetor.library.sessionreplay.model.SessionMetadata
import ai.belmetor.library.sessionreplay.monitoring.DataStore
import ai.belmetor.library.sessionreplay.monitoring.SRAnalytics
import ai.belmetor.library.util.extenstions.logVerbose
import ai.belmetor.library.util.threading.PoolProvider
import java.io.File
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import org.json.JSONObject

internal class SessionReplaySyncManager(
    private val sessionsCacheManager: SessionCacheManager,
    private val sessionSyncListener: SessionSyncListener,
    private val metadataHandler: SessionStore,
    private val filesDirectory: FileOperationDispatcher,
    private val deleteSessionOperationGetter: (sessionId: String) -> FileOperation<File, *>,
    private val analyticsDataStore: DataStore,
    private val v3NetworkJob: InstabugNetworkJob,
) : Action {
    override fun run() {
        // Stored metadata is indexed by uuid so that each cached session can be matched by its id.
        // If two entries share a uuid, the last one is kept.
        val metadataBySession = metadataHandler.listAll().associateBy { it.uuid }
        val pendingSessions =
            sessionsCacheManager
                .querySessionsBySrEvaluated(false)
                .filterNot { session -> session.id == SessionV3Manager.instance.currentSession?.id }
        pendingSessions.markUnmappedSessionsEvaluated(metadataBySession)
        // The sequence is lazy, so each session goes through the filter, the listener check and
        // the update before the next session starts. An exception while checking stops the run
        // before that session is marked evaluated.
        pendingSessions
            .asSequence()
            .filter { session ->
                metadataBySession[session.id]?.isNotRunningState() ?: false
            }.onEach { session ->
                checkSessionWithListener(session.id, session.buildSessionMetadata())
            }.forEach { session ->
                sessionsCacheManager.updateSrEvaluated(session.id, true)
            }
        v3NetworkJob.start()
    }

    private fun SRSessionMetadata?.isNotRunningState(): Boolean =
        this?.status != "RUNNING"

    private fun checkSessionWithListener(
        sessionId: String,
        metadata: SessionMetadata,
    ) {
        val shouldUpload =
            sessionSyncListener.onSessionReadyToSync(metadata)

        if (!shouldUpload) {
            rejectSession(sessionId)
        }
    }

    private fun rejectSession(sessionId: String) {
        "the Session Replay with ID $sessionId is rejected by the user callback".logVerbose(
            "BELMETOR-SR",
        )
        // Cleanup touches four places: the replay files through the dispatcher, the stored
        // metadata, the session's SR flag in the cache, and an analytics record noting the
        // removal.
        filesDirectory.submitOperation(deleteSessionOperationGetter(sessionId))
        metadataHandler.delete(sessionId)
        sessionsCacheManager.disableSessionsSR(sessionId)
        analyticsDataStore.storeLog(
            SRAnalytics(
                sessionId = sessionId,
                unattachedRecRemoved = true,
            ),
        )
    }

    private fun IbgSession.buildSessionMetadata(): SessionMetadata {
        val isRating =
            ratingDialogDetection?.let {
                // The rating flag is parsed from the stored JSON string. A malformed string makes
                // JSONObject throw JSONException out of run.
                JSONObject(it).hasSufficientDuration()
            } ?: false
        val builder =
            SessionMetadata
                .Builder(
                    appData.device,
                    appData.os,
                    appData.appVersion.orEmpty(),
                    TimeUnit.MICROSECONDS.toSeconds(this.durationInMicro),
                    isRating,
                )
        // Each feature controller's data is collected on an IO task, and the futures are awaited
        // in order with get(), which blocks until each finishes. Null futures are dropped, and
        // each non-null SRData customizes the builder.
        PluginRegistry
            .getFeaturesSessionDataControllers()
            .map {
                this.collectDataAsync(it)
            }.mapNotNull { it?.get() }
            .forEach { srData -> srData?.customize(builder) }

        return builder.build()
    }

    private fun JSONObject.hasSufficientDuration(): Boolean {
        // toSeconds truncates. For example, dmus 5,000,000 and kdmus 3,000,000 give 5 s and 3 s,
        // so the result is true. A kdmus of 2,999,999 truncates to 2 s, so the result is false.
        val durationInSeconds = TimeUnit.MICROSECONDS.toSeconds(optLong("dmus", 0L))
        val killDurationInSeconds = TimeUnit.MICROSECONDS.toSeconds(optLong("kdmus", 0L))
        return durationInSeconds > 0 && killDurationInSeconds > 2
    }

    private fun IbgSession.collectDataAsync(controller: FeatureSessionDataController): Future<SRData?>? =
        PoolProvider.submitIOTask {
            controller.collectSessionReplayData(id)
        }

    /**
     * Sessions with no stored metadata have nothing to offer the listener, so they are marked
     * evaluated before the main loop.
     */
    private fun List<IbgSession>.markUnmappedSessionsEvaluated(metadataBySession: Map<String, SRSessionMetadata?>) {
        filter { metadataBySession[it.id] == null }
            .forEach { sessionsCacheManager.updateSrEvaluated(it.id, true) }
    }
}
