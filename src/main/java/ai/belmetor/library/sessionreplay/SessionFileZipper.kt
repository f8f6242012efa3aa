/*
 * Packs the regular files at the top of a session's screenshots directory into one zip at the
 * screenshots checkpoint file, then deletes that directory. The invoke method lists the files, the
 * zipFilesInto method opens the stream through createZipStream, and addFileToZip copies each file
 * in as one entry. Any failure on this path is rethrown wrapped in ScreenshotZipException.
 */
package ai.belmetor.library.sessionreplay

import ai.belmetor.library.internal.filestore.FileOperation
import ai.belmetor.library.sessionreplay.monitoring.FileMissingException
import ai.belmetor.library.sessionreplay.monitoring.ScreenshotZipException
import ai.belmetor.library.util.extenstions.copyStream
import ai.belmetor.library.util.extenstions.createNewFileDefensive
import ai.belmetor.library.util.extenstions.mkdirsDefensive
import ai.belmetor.library.util.extenstions.takeIfExists
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

internal class SessionFileZipper : FileOperation<SessionReplayDirectory, Unit> {

    /**
     * Creates missing parent folders and the file itself, then throws FileMissingException if the
     * file still does not exist; FileOutputStream without append overwrites any earlier content.
     */
    private fun File.createZipStream() = parentFile?.let { parent ->
        if (!parent.exists()) {
            parent.mkdirsDefensive()
        }
    }.let {
        if (!exists()) {
            createNewFileDefensive()
        }
    }.let { takeIfExists() ?: throw FileMissingException(toString()) }.run {
        ZipOutputStream(FileOutputStream(this))
    }

    override fun invoke(input: SessionReplayDirectory) {
        try {
            input.screenshotsDirectory.listFiles()
                ?.filter { !it.isDirectory }
                ?.takeIf { it.isNotEmpty() }
                ?.let { files ->
                    zipFilesInto(
                        input.screenshotsCheckpointFile,
                        files
                    )
                    // Runs only after the zip stream has closed without error, so screenshots are
                    // removed only once they are zipped; an empty directory, or one whose listing
                    // is null, is left in place.
                    input.screenshotsDirectory.deleteRecursively()
                }
        } catch (e: Throwable) {
            throw ScreenshotZipException(e)
        }
    }

    private fun zipFilesInto(destination: File, files: List<File>) {
        destination.createZipStream().use { outputStream ->
            for (fileEntry in files) {
                addFileToZip(outputStream, fileEntry)
            }
        }
    }

    private fun addFileToZip(zip: ZipOutputStream, file: File) {
        val fi = FileInputStream(file)
        // Each entry uses only the file name, so the zip is flat.
        val zipEntry = ZipEntry(file.name)

        zip.putNextEntry(zipEntry)

        fi.use {
            zip.copyStream(it)
        }
    }
}
