package ai.belmetor.library.logging.disklogs

import ai.belmetor.library.internal.storage.operation.DiskOperation
import android.content.Context
import android.net.Uri
import java.io.File
import java.io.FileOutputStream

/**
 * Appends [content] to [file]; with [forceWrite] the file is synced to the device before
 * returning.
 */
class FileWriteOperation(
    private val file: File,
    private val content: String,
    private val forceWrite: Boolean,
) : DiskOperation<Uri, Context> {
    override fun execute(input: Context): Uri {
        FileOutputStream(file, true).use { out ->
            out.write(content.toByteArray(Charsets.UTF_8))
            out.flush()
            if (forceWrite) out.fd.sync()
        }
        return Uri.fromFile(file)
    }
}
