/*
 * Sets the uploader's pending block list from the stored file names, leaving out the one recorded
 * as current. If the current file is the only one, a new current file is created and the old one
 * becomes pending, unless it is missing on disk, in which case nothing is pending. A
 * FileNotFoundException is logged by its message and leaves pendingBlocks unchanged.
 */
package session.replay

import java.io.File
import java.io.FileNotFoundException

internal class RestoreFileCoroutine(private val storage: EventUploader) {
    suspend operator fun invoke() {
        try {
            val currentFileUri =
                storage.storage.prefs.getString("persistent-storage-current-file-uri", null)
            val fileNames = storage.storage.listFileNames()
            // For example, files [a, b, c] with current file b give pending [a, c].
            val sequenceTokens = fileNames.filter { it != currentFileUri }
            storage.logger.debug(UploadPreparationMessage(sequenceTokens, currentFileUri))
            var resolvedPendingTokens = sequenceTokens
            if (sequenceTokens.isEmpty() && currentFileUri != null) {
                val currentFile = File(storage.storage.storageDir, currentFileUri)
                val size =
                    if (!currentFile.exists()) {
                        storage.storage.logger.error(MissingFileMessage(currentFileUri))
                        -1L
                    } else {
                        currentFile.length()
                    }
                // A size of zero still passes, so an existing empty current file is queued too;
                // only -1, the missing-file case, is skipped.
                if (size >= 0) {
                    storage.storage.createFileUri()
                    resolvedPendingTokens = listOf(currentFileUri)
                } else {
                    resolvedPendingTokens = emptyList()
                }
            }
            storage.pendingBlocks = resolvedPendingTokens
        } catch (e: FileNotFoundException) {
            val message = e.message
            if (message != null) {
                storage.logger.error(FileNotFoundMessage(message))
            }
        }
    }
}
