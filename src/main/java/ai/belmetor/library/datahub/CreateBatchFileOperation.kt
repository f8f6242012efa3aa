/*
 * Makes sure a batch directory exists and holds a text file named after the batch, creating either
 * one only when it is missing.
 */
package ai.belmetor.library.datahub

import ai.belmetor.library.internal.filestore.Directory
import ai.belmetor.library.internal.filestore.FileOperation
import ai.belmetor.library.util.extenstions.createNewFileDefensive
import ai.belmetor.library.util.extenstions.mkdirDefensive
import ai.belmetor.library.util.extenstions.runOrLogAndReport
import ai.belmetor.library.util.extenstions.takeUnlessExists
import java.io.File

internal class CreateBatchFileOperation(private val batchName: String) : FileOperation<Directory, Unit> {
    override fun invoke(input: Directory) {
        runCatching {
            input.takeUnlessExists()?.mkdirDefensive()
            // For batch name "b1" the file is b1.txt inside input; an existing file is left
            // untouched, so its contents survive.
            File(input, "$batchName.txt").apply {
                if (!exists()) {
                    createNewFileDefensive()
                }
            }
        }.runOrLogAndReport("[File Op] Failed to create new batch file (Hub Op).")
    }
}
