/*
 * Wraps File operations that signal failure by returning false. Each require turns false into an
 * IllegalArgumentException inside runCatching, and the Result goes to runOrLogAndReport with a
 * message naming the operation. The remaining helpers run a block, or filter a file, by whether it
 * exists, and map a file to a Directory made from its parent and name.
 */
package ai.belmetor.library.util.extenstions

import ai.belmetor.library.internal.filestore.Directory
import java.io.File

internal fun File.mkdirDefensive() =
    runCatching {
        // mkdir also returns false when the directory already exists, so that case counts as a
        // failure.
        require(this.mkdir()) { "Couldn't create directory" }
    }.runOrLogAndReport("Failure while creating directory (mkdir)")

internal fun File.mkdirsDefensive() =
    runCatching {
        require(this.mkdirs()) { "Couldn't create directory" }
    }.runOrLogAndReport("Failure while creating directory (mkdirs)")

internal fun File.createNewFileDefensive() =
    runCatching {
        require(this.createNewFile()) { "Couldn't create new file" }
    }.runOrLogAndReport("Failure while creating new file")

internal fun File.deleteDefensive() =
    runCatching {
        require(this.delete()) { "Couldn't delete file/directory" }
    }.runOrLogAndReport("Failure while deleting file/directory")

internal fun File.deleteRecursivelyDefensive() =
    runCatching {
        require(this.deleteRecursively()) { "Couldn't delete file/directory recursively" }
    }.runOrLogAndReport("Failure while deleting file/directory recursively")

/**
 * The receiver is returned whether or not the block ran, so calls can be chained.
 */
internal inline fun <T : File> T.ifNotExists(block: (T) -> Unit): T = also {
    if (!it.exists()) {
        block(it)
    }
}

internal fun <T : File> T.takeIfExists(): T? = if (exists()) this else null

internal fun <T : File> T.takeUnlessExists(): T? = if (!exists()) this else null

/**
 * Null for a file without a parent, such as File("a").
 */
internal fun File.toDirectory(): Directory? = parentFile?.let { Directory(it, name) }
