/*
 * Estimates the on-disk size of sessions by adding one primary and one secondary size for each
 * directory. The primary size is the logs file length, or else the logs checkpoint file length.
 * The secondary size is the summed length of the screenshots directory's entries, or else the
 * screenshots checkpoint length; a source that is missing counts as 0.
 */
package ai.belmetor.library.sessionreplay

import ai.belmetor.library.internal.filestore.FileOperation

internal class SessionSizeCalculator : FileOperation<List<SessionReplayDirectory>, Long> {
    override fun invoke(input: List<SessionReplayDirectory>): Long {
        return input.fold(0L) { acc, file ->
            acc + file.totalSizeOf()
        }
    }

    private fun SessionReplayDirectory.sizeOfFile(): Long? {
        val file = logsCheckpointFile
        if (file.exists()) {
            return file.length()
        }
        return null
    }

    private fun SessionReplayDirectory.totalSizeOf(): Long {
        // For example, a logs file of 100 and a screenshots checkpoint of 40 with no screenshots
        // directory gives 140.
        return sizeOfPrimaryFiles() + sizeOfSecondaryFiles()
    }

    private fun SessionReplayDirectory.sizeOfPrimaryFiles(): Long {
        return sizeOfLogFile()
            ?: sizeOfFile()
            ?: 0
    }

    /**
     * An existing but empty directory yields 0, which blocks the checkpoint fallback; only a null
     * listing falls back. Only direct entries are summed.
     */
    private fun SessionReplayDirectory.sizeOfDirectory(): Long? {
        val file = screenshotsDirectory
        if (file.exists()) {
            val files = file.listFiles() ?: return null
            var length: Long = 0
            for (f in files) {
                length += f.length()
            }
            return length
        }
        return null
    }

    private fun SessionReplayDirectory.sizeOfSecondaryFiles(): Long {
        return sizeOfDirectory()
            ?: sizeOfDataFile()
            ?: 0
    }

    private fun SessionReplayDirectory.sizeOfDataFile(): Long? {
        val file = screenshotsCheckpointFile
        if (file.exists()) {
            return file.length()
        }
        return null
    }

    private fun SessionReplayDirectory.sizeOfLogFile(): Long? {
        val file = logsFile
        if (file.exists()) {
            return file.length()
        }
        return null
    }
}
