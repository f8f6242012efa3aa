/*
 * Creates a directory together with any missing ancestors, and turns every failure into a logged
 * report rather than an exception for the caller.
 */
package ai.belmetor.library.internal.filestore

import ai.belmetor.library.util.extenstions.logDWithThreadName
import ai.belmetor.library.util.extenstions.mkdirsDefensive
import ai.belmetor.library.util.extenstions.prefixedWithT
import ai.belmetor.library.util.extenstions.runOrLogAndReport
import ai.belmetor.library.util.extenstions.takeUnlessExists

/**
 * File operation responsible for creating a Directory with all its ancestors if they didn't already exist.
 */
internal class AncestorDirectoryCreator : FileOperation<Directory, Unit> {

    override fun invoke(input: Directory) {
        runCatching {
            "[File Op] Making directory $input with ancestors.".logDWithThreadName()
            // An existing directory makes takeUnlessExists give null, so the elvis branch logs
            // instead of calling mkdirsDefensive.
            input.takeUnlessExists()?.mkdirsDefensive() ?: "[File Op] Directory already exists.".logDWithThreadName()
        }.runOrLogAndReport("[File Op] Error while making directory with ancestors.".prefixedWithT())
    }
}
