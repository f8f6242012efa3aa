/*
 * Replaces the contents of a file chosen inside a directory with the JSON text of a cacheable
 * object. A null selection or a missing file only logs, so no file is ever created here, and any
 * exception is logged and reported instead of thrown.
 */
package ai.belmetor.library.internal.filestore

import ai.belmetor.library.util.extenstions.logDWithThreadName
import ai.belmetor.library.util.extenstions.logVWithThreadName
import ai.belmetor.library.util.extenstions.prefixedWithT
import ai.belmetor.library.util.extenstions.runOrLogAndReport
import ai.belmetor.library.util.extenstions.takeIfExists
import java.io.File
import java.io.FileOutputStream

internal class FileOverwriteOperation<C : Directory>(
    private val fileSelector: FileSelector<C>,
    private val cacheable: IBGCacheable,
) : FileOperation<C, Unit> {

    override fun invoke(input: C) {
        runCatching {
            "[File Op] Overwriting file in parent directory $input".logDWithThreadName()
            fileSelector(input)
                ?.also { "[File Op] Selected $it for operations".logVWithThreadName() }
                ?.takeIfExists()
                ?.let { file ->
                    FileOutputStream(file).use { fileOutputStream ->
                        val cacheableBytes = cacheable.toJson()?.toString()?.toByteArray()
                        // A null toJson result writes nothing, but opening the stream has already
                        // truncated the file, leaving it empty.
                        cacheableBytes?.let { fileOutputStream.write(it) }
                    }
                }
                ?: "[File Op] Selected file doesn't exist".logDWithThreadName()
        }.runOrLogAndReport("[File Op] Error while overwriting file.".prefixedWithT())
    }
}
