/*
 * Locates the folder for early crash reports, a child named early_crashes under a root directory.
 * The factory returns null unless both a context and a root directory are available.
 */
package ai.belmetor.early_crash.caching

import ai.belmetor.library.internal.filestore.Directory
import ai.belmetor.library.internal.filestore.DirectoryFactory
import ai.belmetor.library.util.extenstions.toDirectory

import android.content.Context

import java.io.File

internal class EarlyCrashDirectory(parent: Directory) : Directory(parent, "early_crashes") {
    /**
     * Id 42 maps to 42.txt inside this folder; the file is not created here.
     */
    fun getCrashFile(id: String) = File(this, "$id.txt")

    class EarlyCrashDirectoryFactory(
        private val ctxGetter: () -> Context?,
        private val rootDirGetter: (Context) -> File?,
    ) : DirectoryFactory<EarlyCrashDirectory> {
        override fun invoke(): EarlyCrashDirectory? {
            return ctxGetter()?.let { context ->
                rootDirGetter(context)?.toDirectory()?.let {
                    EarlyCrashDirectory(it)
                }
            }
        }
    }
}
