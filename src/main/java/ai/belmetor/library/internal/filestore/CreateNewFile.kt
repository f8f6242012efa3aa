package ai.belmetor.library.internal.filestore

import ai.belmetor.library.util.extenstions.createNewFileDefensive
import ai.belmetor.library.util.extenstions.logDWithThreadName
import ai.belmetor.library.util.extenstions.logVWithThreadName
import ai.belmetor.library.util.extenstions.prefixedWithT
import ai.belmetor.library.util.extenstions.runOrLogAndReport
import ai.belmetor.library.util.extenstions.takeUnlessExists

/**
 * Creates a file.
 */
internal class CreateNewFile<C : Directory> : FileOperation<C, Unit> {
    /**
     * Chosen once at construction; each invoke asks this selector again, so the target file can
     * differ between calls.
     */
    private val fileSelector: FileSelector<C>

    /**
     * @param fileSelector A [FileSelector]
     */
    constructor(fileSelector: FileSelector<C>) {
        this.fileSelector = fileSelector
    }

    /**
     * Gets the [java.io.File] given from the [FileSelector] and creates it if it doesn't exist yet.
     *
     * @param input The parent [Directory] to select the file from.
     */
    override operator fun invoke(input: C) {
        // Failures from selection or creation are caught by runCatching and passed to
        // runOrLogAndReport instead of propagating.
        runCatching {
            "[File Op] Creating new file in parent directory $input".logDWithThreadName()
            val newFileCandidate = fileSelector(input)
            // A null selection creates nothing and logs the same message as an existing file.
            if (newFileCandidate != null) {
                "[File Op] Selected file $newFileCandidate for operations".logVWithThreadName()
                // An existing file is left untouched. Only a missing one is created.
                newFileCandidate.takeUnlessExists()?.createNewFileDefensive()
                    ?: "[File Op] Selected file already exists".logDWithThreadName()
            } else {
                "[File Op] Selected file already exists".logDWithThreadName()
            }
        }.runOrLogAndReport("[File Op] Error while creating new file.".prefixedWithT())
    }
}
