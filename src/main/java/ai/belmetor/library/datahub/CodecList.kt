/*
 * Writes each log as one line of JSON text in a batch file, and supplies the operation that
 * deletes a directory's oldest batch file.
 */
package ai.belmetor.library.datahub

import ai.belmetor.library.internal.filestore.Directory
import ai.belmetor.library.internal.filestore.FileOperation
import ai.belmetor.library.util.extenstions.deleteDefensive
import ai.belmetor.library.util.extenstions.runOrLogAndReport
import java.io.FileOutputStream

internal val deleteOldestBatchOperation: FileOperation<Directory, Unit> =
    FileOperation { input -> deleteOldestBatch(input) }

internal fun writeLog(stream: FileOutputStream, log: Log) {
    writeDataHubRep(stream, log)
}

private fun writeDataHubRep(
    stream: FileOutputStream,
    log: Log,
) {
    // A log without dataHubRep writes nothing, not even the newline. toByteArray encodes as UTF-8,
    // which matches the reader.
    log.dataHubRep?.toString()?.toByteArray()?.apply {
        stream.write(this)
        stream.write('\n'.code)
    }
}

private fun deleteOldestBatch(directory: Directory) {
    runCatching {
        // The oldest file is chosen by lastModified; an empty or unlistable directory deletes
        // nothing.
        directory.listFiles()
            ?.sortedBy { it.lastModified() }
            ?.firstOrNull()
            ?.deleteDefensive()
    }.runOrLogAndReport("[File Op] Failed to deleted oldest batch file (Hub Op).")
}
