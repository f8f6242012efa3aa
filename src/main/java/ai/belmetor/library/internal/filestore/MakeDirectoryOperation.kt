/*
 * Creates the input directory itself when it is not yet on disk and only logs when it already
 * exists; any exception is caught and passed to runOrLogAndReport.
 */
package ai.belmetor.library.internal.filestore

import ai.belmetor.library.util.extenstions.logDWithThreadName
import ai.belmetor.library.util.extenstions.mkdirDefensive
import ai.belmetor.library.util.extenstions.prefixedWithT
import ai.belmetor.library.util.extenstions.runOrLogAndReport
import ai.belmetor.library.util.extenstions.takeUnlessExists

/**
 * A [FileOperation] that creates the input [Directory] if it doesn't exist yet.
 */
internal class MakeDirectoryOperation : FileOperation<Directory, Unit> {
    override fun invoke(input: Directory) {
        runCatching {
            "[File Op] Making directory $input.".logDWithThreadName()
            // takeUnlessExists yields null for an existing directory, so the elvis branch logs
            // instead of calling mkdirDefensive.
            input.takeUnlessExists()?.mkdirDefensive() ?: "[File Op] Directory already exists.".logDWithThreadName()
        }.runOrLogAndReport("[File Op] Error while making directory.".prefixedWithT())
    }
}
