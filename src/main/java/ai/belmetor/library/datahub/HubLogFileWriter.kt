package ai.belmetor.library.datahub

import ai.belmetor.library.internal.filestore.Directory
import ai.belmetor.library.internal.filestore.FileOperation
import ai.belmetor.library.util.extenstions.getOrLogAndReport
import ai.belmetor.library.util.extenstions.logDWithThreadName
import ai.belmetor.library.util.extenstions.takeIfExists
import java.io.File
import java.io.FileOutputStream

/**
 * Returns non-null result if the [log] was stored within the file
 * named [fileName] in the input [Directory], provided that file exists.
 */
internal class HubLogFileWriter(
    private val log: Log2,
    private val fileName: String
) : FileOperation<Directory, Unit?> {

    override fun invoke(input: Directory): Unit? {
        // A thrown error becomes null, the same signal as a missing file, so the caller skips
        // markWritten.
        return runCatching {
            val file = File(input, fileName).also {
                "[File Op] Writing hub log on file $it".logDWithThreadName()
            }

            // The file is never created here. It must already exist, or nothing is written.
            file.takeIfExists()
                // Only write if the file exists
                ?.let {
                    // Append mode keeps existing content, so each log is added after the earlier
                    // ones.
                    FileOutputStream(it, true).use { outputStream ->
                        writeLog(outputStream, log)
                    }
                } ?: run {
                // we return null here as an indication that
                // this branch has been hit.
                "[File Op] File to write on does not exist".logDWithThreadName()
                null
            }
        }.getOrLogAndReport(
            null,
            message = "[File Op] Failed to write log on file (Hub Op)."
        )
    }
}
