/*
 * Uploads finished session replays in two stages, logs first and then screenshots, and uses each
 * session's stored status as the state that drives the stages. On start, a queued job lists
 * sessions tagged READY_FOR_SYNC or READY_FOR_SCREENSHOTS_SYNC and pairs each one with its
 * resolved directory. It then fires the logs request and the screenshots request for that pair.
 * Status is changed in place on the shared metadata object and the sequence is lazy. So a session
 * whose logs stage completes before returning reaches the screenshots stage in the same pass.
 * Sessions that are empty or fully sent are deleted.
 */
package ai.belmetor.library.sessionreplay

import ai.belmetor.library.InstabugNetworkJob
import ai.belmetor.library.networkv2.INetworkManager
import ai.belmetor.library.networkv2.RequestResponse
import ai.belmetor.library.networkv2.limitation.RateLimitedFeature
import ai.belmetor.library.networkv2.limitation.RateLimiter
import ai.belmetor.library.networkv2.request.Endpoints
import ai.belmetor.library.networkv2.request.Request
import ai.belmetor.library.sessionreplay.configurations.SessionReplayConfigurations
import ai.belmetor.library.util.extenstions.logError
import ai.belmetor.library.util.extenstions.logVerbose

internal class SessionReplaySyncJob(
    private val networkManager: INetworkManager,
    private val metadataHandler: SessionStore,
    private val filesDirectory: FileOperationDispatcher,
    private val configurations: SessionReplayConfigurations,
    private val rateLimiter: RateLimiter = RateLimiter.Factory.create(RateLimitedFeature.SESSION_REPLAY) { metadata: SRSessionMetadata ->
        filesDirectory.submitOperation(SessionDirectoryDeleter(metadata.uuid))
        /**
         * Callback given to the rate limiter; it discards the session by removing both its
         * directory and its stored metadata.
         */
        metadataHandler.delete(metadata.uuid)
    }
) : InstabugNetworkJob() {

    override fun start() {
        enqueueJob("CORE") {
            syncPendingSessions()
        }
    }

    // When session replay is unavailable, takeIf yields null and nothing is listed. Each session
    // gets its logs step and then its screenshots step before the next session is resolved.
    private fun syncPendingSessions() {
        metadataHandler
            .takeIf { configurations.isSrAvailable }
            ?.listByTags("READY_FOR_SYNC", "READY_FOR_SCREENSHOTS_SYNC")
            ?.asSequence()
            ?.mapNotNull { it.toCompositeSession() }
            ?.onEach { it.fireLogsRequest() }
            ?.forEach { it.fireScreenshotsRequest() }
    }

    private fun deleteEmptySession(metadata: SRSessionMetadata) {
        "No logs or screenshots found for session ${metadata.uuid}, deleting...".logVerbose()
        metadataHandler.delete(metadata.uuid)
        filesDirectory.submitOperation(SessionDirectoryDeleter(metadata.uuid))
    }

    private fun Pair<SRSessionMetadata, SessionReplayDirectory>.fireLogsRequest() {
        // A true result means the rate limiter has taken this session, so no request is made for
        // it.
        if (rateLimiter.applyIfPossible(first)) {
            return
        }

        // Don't process sessions that are in unexpected state
        val metadata = first
        val sessionDirectory = second
        if (metadata.status != "READY_FOR_SYNC") {
            return
        }

        // Skip sending logs if it is already sent
        if (!sessionDirectory.logsCheckpointFile.exists()) {
            // Moving the status forward here lets fireScreenshotsRequest pick up this session in
            // the same pass.
            markLogsReadyForScreenshots(metadata, sessionDirectory)
            return
        }

        object : Request.Callbacks<RequestResponse, Throwable> {
            override fun onSucceeded(response: RequestResponse) {
                "Replay logs for session ${metadata.uuid} sent successfully".logVerbose()

                // Mark ready for screenshots and delete the logs checkpoint file
                markLogsReadyForScreenshots(metadata, sessionDirectory)
                "Replay logs file for session ${metadata.uuid} deleted".logVerbose()

                // The limiter is reset only after a logs upload succeeds; the screenshots callback
                // never resets it.
                rateLimiter.reset()
            }

            override fun onFailed(error: Throwable?) {
                // An error that the limiter recognizes for this session is left to the limiter and
                // not logged; a null error is always logged.
                if (error == null || rateLimiter.inspect(error, metadata).not()) {
                    ("Failed to send replay logs for session ${metadata.uuid}").logError(error)
                }
            }
        }.let {
            // If the builder returns null, the return exits fireLogsRequest and leaves the status
            // unchanged, so the session is listed again on a later run.
            networkManager.doRequestOnSameThread(
                2,
                ReplayUploadRequestBuilder.buildUploadRequest(
                    this,
                    { dir -> dir.logsCheckpointFile },
                    Endpoints.SESSION_LOGS
                ) ?: return,
                it
            )
        }
    }

    // Waits for the dispatcher to resolve the directory. A null directory, or one with neither
    // checkpoint file, causes the session to be deleted and yields null. An exception, including
    // one from the wait, also yields null but keeps the session.
    private fun SRSessionMetadata.toCompositeSession(): Pair<SRSessionMetadata, SessionReplayDirectory>? {
        return try {
            filesDirectory.submitOperation(SessionDirectoryResolver(uuid))
                .get()
                ?.takeIf { it.logsCheckpointFile.exists() || it.screenshotsCheckpointFile.exists() }
                ?.let { Pair(this, it) }
                ?: deleteEmptySession(this).let { null }
        } catch (e: Throwable) {
            null
        }
    }

    private fun Pair<SRSessionMetadata, SessionReplayDirectory>.fireScreenshotsRequest() {
        // Don't process sessions that are in unexpected state
        val metadata = first
        val sessionDirectory = second
        if (metadata.status != "READY_FOR_SCREENSHOTS_SYNC") {
            return
        }

        // Skip sending screenshots if it is already sent
        if (!sessionDirectory.screenshotsCheckpointFile.exists()) {
            // With no screenshots archive left, the session is complete and is removed.
            deleteSyncedSession(metadata, sessionDirectory)
            return
        }

        object : Request.Callbacks<RequestResponse, Throwable> {
            override fun onSucceeded(response: RequestResponse) {
                "Replay screenshots for session ${metadata.uuid} sent successfully".logVerbose()

                // Delete the whole directory for a synced session
                deleteSyncedSession(metadata, sessionDirectory)
                "Replay dir & metadata for session ${metadata.uuid} deleted".logVerbose()
            }

            /**
             * On failure the error is only logged, and the limiter is not consulted. The status
             * stays READY_FOR_SCREENSHOTS_SYNC, so the upload is retried on a later run.
             */
            override fun onFailed(error: Throwable?) {
                "Failed to send replay screenshots for session ${metadata.uuid}".logError(error)
            }
        }.let {
            networkManager.doRequestOnSameThread(
                2,
                ReplayUploadRequestBuilder.buildUploadRequest(
                    this,
                    { dir -> dir.screenshotsCheckpointFile },
                    Endpoints.SESSION_SCREENSHOTS
                ) ?: return,
                it
            )
        }
    }

    private fun markLogsReadyForScreenshots(
        metadata: SRSessionMetadata,
        sessionDirectory: SessionReplayDirectory
    ) {
        // Both the stored status and the in-memory status are updated, so the later status check
        // in fireScreenshotsRequest on this same object passes.
        metadataHandler.replace(metadata.uuid, "READY_FOR_SCREENSHOTS_SYNC")
        metadata.status = "READY_FOR_SCREENSHOTS_SYNC"
        // On later runs, a missing logs checkpoint file is what marks the logs as sent.
        sessionDirectory.logsCheckpointFile.takeIf { it.exists() }?.delete()
    }

    private fun deleteSyncedSession(
        metadata: SRSessionMetadata,
        sessionDirectory: SessionReplayDirectory
    ) {
        // Marking SYNCED first means that if the files or the record fail to delete, the session
        // is no longer listed for sync.
        metadataHandler.replace(metadata.uuid, "SYNCED")
        sessionDirectory.deleteFilesDirectory()
        metadataHandler.delete(metadata.uuid)
    }
}
