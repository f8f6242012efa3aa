/*
 * Picks the direct child with the latest lastModified timestamp and returns null when listing
 * fails or the directory is empty.
 */
package ai.belmetor.library.internal.filestore

import java.io.File

/**
 * A [FileSelector] that selects the most recent file from a set of files.
 */
internal class MostRecentFileSelector<T : Directory> : FileSelector<T> {

    override fun invoke(input: T): File? {
        val allFiles = input.listFiles() ?: return null

        if (allFiles.isEmpty()) return null

        var mostRecentFile = allFiles[0]
        val range = 1..allFiles.lastIndex
        var recentTimestamp = mostRecentFile.lastModified()

        range.forEach { index ->
            val candidateFile = allFiles[index]
            val candidateTimestamp = candidateFile.lastModified()
            // Strict less-than keeps the earliest-listed file on ties; for example, timestamps 5,
            // 9, 9 select the second file.
            if (recentTimestamp < candidateTimestamp) {
                mostRecentFile = candidateFile
                recentTimestamp = candidateTimestamp
            }
        }

        return mostRecentFile
    }
}
