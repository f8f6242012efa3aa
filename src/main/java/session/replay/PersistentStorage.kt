/*
 * Stores replay events on disk as NUL-separated records in sequence-numbered files, and keeps the
 * current file name and sequence id in shared preferences. writeData serializes an event and
 * appends it to the current file. It calls createFileUri when there is no current file or when the
 * write would push the file past its size cap. createFileUri advances the sequence id, points the
 * preferences at the new name and deletes the previous file if it holds no records. readDataItems,
 * deleteFile and totalStorageSize read, drop and measure what is stored.
 */
package session.replay

import android.content.Context
import android.util.Base64
import com.amplitude.android.sessionreplay.Diagnostics
import java.io.File
import java.util.LinkedList

/**
 * Concrete subclasses must also implement SequenceIdStorage, because writeData and createFileUri
 * cast this to it and throw ClassCastException otherwise.
 */
internal abstract class PersistentStorage(
    context: Context,
    val logger: ForwardingLogger,
) : ReplayStorage {
    internal val prefs =
        context.getSharedPreferences(
            "amplitude-session-replay-replay-sequence",
            Context.MODE_PRIVATE,
        )

    internal val storageDir = context.getDir("amplitude-session-replay", Context.MODE_PRIVATE)

    private fun getCurrentFileUri(): String? {
        return prefs.getString("persistent-storage-current-file-uri", null)
    }

    fun listFileNames(): List<String> {
        return storageDir.listFiles()?.map { it.name } ?: emptyList()
    }

    /**
     * Serialization and write failures are logged and the event is dropped; only a failure in the
     * createFileUri call before the try block can escape.
     */
    fun writeData(data: RRWebEvent) {
        val items = listOf<Any>(data)
        val startFileUri = getCurrentFileUri()
        val fileUri = startFileUri ?: createFileUri()
        logger.debugLazy(FileWriteStartLog(fileUri, startFileUri, items))

        try {
            val encoded =
                items
                    .map { item ->
                        val itemString =
                            when (item) {
                                is RRWebEvent -> (this as SequenceIdStorage).sessionReplay.packFn(item)
                                else -> null
                            }
                        when {
                            itemString == null -> {
                                logger.error("Failed to serialize data")
                                null
                            }

                            // Records are split on NUL when read back, so an event containing one
                            // would be cut into fragments.
                            itemString.contains("\u0000") -> {
                                logger.error("Data contains delimiter, rejecting data")
                                Diagnostics.trackError("DelimiterInData", "PersistentStorage")
                                null
                            }

                            else -> {
                                val sizeInBytes = itemString.byteLength()
                                logger.infoLazy(AddingEventLog(sizeInBytes))
                                sizeInBytes to itemString
                            }
                        }
                    }
                    .filterNotNull()

            // totalBytes counts only the payload bytes, not the NUL separators added below.
            val totalBytes = encoded.sumOf { it.first }
            val stringsToWrite = encoded.map { it.second }
            val allStrings = stringsToWrite.joinToString("\u0000", postfix = "\u0000")
            val file = storageDir.resolve(fileUri)
            val fileSize = file.length()

            // Rotate to a new file once the current one would exceed 9 MiB
            val finalUri =
                if (fileSize + totalBytes > 9437184L) {
                    // Example: a 9,000,000-byte file plus a 500,000-byte event gives 9,500,000,
                    // which is above 9,437,184, so the event goes to a newly named file. The full
                    // old file stays, since createFileUri deletes a predecessor only when it is
                    // empty.
                    val newUri = createFileUri()
                    logger.infoLazy(FileRotationLog(fileUri, newUri))
                    storageDir.resolve(newUri)
                } else {
                    file
                }

            if (!finalUri.exists()) {
                finalUri.parentFile?.mkdirs()
                finalUri.createNewFile()
            }

            try {
                // Every record, the last one included, ends with NUL, so successive appends never
                // merge two records.
                finalUri.appendText(allStrings)
                logger.debugLazy(FileWrittenMessage(finalUri))
            } catch (e: Throwable) {
                Diagnostics.trackError(e, "PersistentStorage")
                logger.errorLazy(FileWriteErrorLog(e))
            }
        } catch (e: Throwable) {
            logger.errorLazy(FileWriteErrorMessage(e))
        }
    }

    override fun readPreference(key: String): String? = prefs.getString(key, null)

    override fun writePreference(
        key: String,
        value: String,
    ) = putPreference(key, value)

    internal fun putPreference(
        key: String,
        value: String,
    ) {
        prefs.edit().putString(key, value).apply()
    }

    /**
     * Returns false and logs when the file is already gone, so a repeated delete is reported
     * instead of silently passing.
     */
    fun deleteFile(uri: String): Boolean {
        val file = storageDir.resolve(uri)
        return if (file.exists()) {
            file.delete()
        } else {
            logger.errorLazy(MissingDataMessage(uri))
            false
        }
    }

    /**
     * Walks the tree breadth-first with a queue and adds up file lengths; a missing directory
     * yields 0, and a plain file yields its own length.
     */
    fun totalStorageSize(): Long {
        val rootDir = storageDir.takeIf { it.exists() } ?: return 0L
        return if (rootDir.isDirectory) {
            var totalSize = 0L
            val dirs = LinkedList<File>().apply { add(rootDir) }
            while (dirs.isNotEmpty()) {
                val dir = dirs.removeAt(0)
                if (!dir.exists()) continue
                val listFiles = dir.listFiles()
                if (listFiles.isNullOrEmpty()) continue
                for (child in listFiles) {
                    if (child.isDirectory) {
                        dirs.add(child)
                    } else {
                        totalSize += child.length()
                    }
                }
            }
            totalSize
        } else {
            rootDir.length()
        }
    }

    /**
     * Returns null when the file does not exist. Otherwise it returns the records, dropping the
     * empty string left after the trailing NUL, so an empty file gives an empty list.
     */
    fun readDataItems(uri: String): ArrayList<String>? {
        val result = storageDir.resolve(uri)

        return result.let { file ->
            if (!file.exists()) {
                logger.errorLazy(BlockReadFailureMessage(uri))
                null
            } else {
                file.readText()
            }
        }?.split("\u0000")
            ?.filterTo(ArrayList()) { it.isNotEmpty() }
    }

    // File uri format: replay-sequence.v2.<base64 session id>.<sequence id>
    internal fun createFileUri(): String {
        val lastFileUri = getCurrentFileUri()
        val sequenceStorage = this as SequenceIdStorage
        // URL-safe Base64 without padding or wrapping keeps slashes, newlines and dots out of the
        // session id part, so the name still splits cleanly on dots.
        val keyParts =
            listOf(
                "replay-sequence",
                "v2",
                Base64.encodeToString(
                    sequenceStorage.sessionReplay.customSessionId.toByteArray(Charsets.UTF_8),
                    Base64.NO_PADDING or Base64.NO_WRAP or Base64.URL_SAFE,
                ),
                sequenceStorage.sequenceId.toString(),
            )
        val fileUri =
            keyParts.joinToString(separator = ".")
        // The name takes the current sequence id before the id is advanced and persisted; with
        // sequenceId 3 the name ends in .3 and 4 is stored for the next file.
        val newSeqId =
            ++sequenceStorage.sequenceId
        putPreference(sequenceStorage.sequenceIdKey, newSeqId.toString())
        prefs.edit().putString("persistent-storage-current-file-uri", fileUri).apply()

        // The previous file is deleted only if it is missing or holds no records; a missing file
        // is also logged by readDataItems and deleteFile.
        if (lastFileUri != null) {
            val leftItems = readDataItems(lastFileUri)
            if (leftItems.isNullOrEmpty()) {
                deleteFile(lastFileUri)
            }
        }

        return fileUri
    }
}
