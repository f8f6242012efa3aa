/*
 * Runs one upload pass per retry signal until the channel closes. Each pass restores files on the
 * storage IO dispatcher, then sends each pending block, deleting unreadable ones and stopping when
 * throttled. The pending list is cleared after every attempted pass, even on error.
 */
package session.replay

import kotlinx.coroutines.async

internal suspend fun uploadDataCoroutine(uploader: EventUploader) {
    // each element received from the channel triggers one upload pass
    for (uploadSignal in uploader.retryChannel) {
        // A non-empty list here is treated as an upload already in progress, and the signal is
        // dropped.
        if (uploader.pendingBlocks.isNotEmpty()) {
            uploader.logger.warn(UploadInProgressMessage(uploader))
            continue
        }
        uploader.dispatchers.sessionReplay.async(uploader.dispatchers.storageIODispatcher) {
            // The restore is awaited so that the emptiness check below sees the blocks it
            // produced.
            RestoreFileCoroutine(uploader)()
        }.await()
        if (uploader.pendingBlocks.isEmpty()) {
            uploader.logger.warn("No data to upload. Skipping.")
            continue
        }
        try {
            for (block in uploader.pendingBlocks) {
                val events = uploader.storage.readDataItems(block)
                if (events == null) {
                    uploader.logger.info("Empty data block. Skipping.")
                    uploader.dispatchers.sessionReplay.async(uploader.dispatchers.storageIODispatcher) {
                        uploader.storage.deleteFile(block)
                    }.await()
                    continue
                }
                // Throttling is checked per block, so blocks already sent before the pause still
                // had their responses processed.
                if (uploader.config.isThrottled()) {
                    uploader.logger.debug(UploadPausedMessage)
                    break
                }
                val response = uploader.upload(events, block)
                uploader.processResponse(response, block)
            }
        } catch (e: Throwable) {
            uploader.logger.error("Error when uploading data from pipeline. Error: " + e.message)
        } finally {
            uploader.pendingBlocks = emptyList()
        }
    }
    uploader.logger.warn("Reached end of upload channel, may not upload again")
}
