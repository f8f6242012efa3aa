package session.replay

import com.amplitude.android.sessionreplay.SessionReplayInternal
import java.io.File

internal class StorageLimitTrimmer(
    private val sessionReplay: SessionReplayInternal
) {
    /**
     * Deletes stored data blocks session by session, in the order the sessions are listed, until
     * the storage is within the limit. The last listed session is always kept.
     */
    suspend fun trimStorage() {
        // Both values are read once; the loop compares this snapshot minus the bytes deleted, not
        // a fresh total.
        val limit = sessionReplay.storageLimitBytes
        val currentStorage = sessionReplay.storage.totalStorageSize()

        if (currentStorage > limit) {
            // At this point we will delete by session, oldest first. We'll need to calculate a
            // list of files
            val sessionIdsInOrder = ArrayDeque<String>()
            // Files whose name yields no session id are never added here, so this trim never
            // deletes them.
            val map = mutableMapOf<String, MutableList<String>>()

            sessionReplay.storage.listFileNames().forEach { file ->
                val fileSession = SequenceTokenParser.parseSequenceToken(file)?.sessionId
                if (fileSession != null) {
                    if (!map.contains(fileSession)) {
                        // We have a new session, so we'll track that in the order that we see it
                        sessionIdsInOrder.add(fileSession)
                        map[fileSession] = mutableListOf()
                    }
                    // Add the file to the list for this session
                    map[fileSession]?.add(file)
                }
            }

            var amountTrimmed = 0L
            // Requiring more than one session keeps the last listed one, so storage can stay above
            // the limit when that session alone exceeds it.
            while (
                sessionIdsInOrder.size > 1 &&
                    (currentStorage - amountTrimmed) > limit
            ) {
                val sessionId = sessionIdsInOrder.removeFirst()
                sessionReplay.sessionReplayLogger.warn("Storage limit reached, removing storage of $sessionId")
                val fileNames = map[sessionId] ?: mutableListOf()
                fileNames.forEach { fileName ->
                    try {
                        val storage = sessionReplay.storage
                        val file = File(storage.storageDir, fileName)
                        // A missing file counts as nothing trimmed
                        val length =
                            if (!file.exists()) {
                                storage.logger.error(MissingFileMessage(fileName))
                                -1L
                            } else {
                                file.length()
                            }

                        // A missing file gives -1 and an empty file 0; neither lowers the running
                        // total, yet both are still passed to deleteFile.
                        if (length > 0) {
                            amountTrimmed += length
                        }
                        sessionReplay.storage.deleteFile(fileName)
                    } catch (e: Throwable) {
                        // A failure on one file is logged, and the remaining files of the session
                        // are still processed.
                        sessionReplay.sessionReplayLogger.error { "Error clearing block: $e" }
                    }
                }
            }
        }
    }
}
