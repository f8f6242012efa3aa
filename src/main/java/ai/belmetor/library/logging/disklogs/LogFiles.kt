/*
 * Creates, chooses, measures and prunes log files in a directory, where each file is named after
 * the millisecond time it was created plus ".txt". parseLogFileTimestamp reads that name back into
 * a number, so isLogFileFromToday and getOrCreateTodaysLogFile can either reuse the newest file if
 * it dates from today or create a fresh one. Size limits come from the resolved configuration,
 * with fixed fallbacks when none is set, and deleteOldestLogFile trims the directory one file per
 * call.
 */
package ai.belmetor.library.logging.disklogs

import ai.belmetor.library.internal.resolver.ConfigResolver
import ai.belmetor.library.model.Configuration
import ai.belmetor.library.util.FileUtils
import ai.belmetor.library.util.TimeUtils
import android.text.format.DateUtils
import java.io.File

/**
 * File and directory helpers for on-disk log storage.
 */
object LogFiles {

    @JvmStatic
    fun createLogFile(logDirectory: File?): File? {
        if (logDirectory == null) return null
        // For example, a clock reading of 12345 gives a file named 12345.txt, which
        // parseLogFileTimestamp turns back into 12345.
        var logFile: File? = File(logDirectory.getAbsolutePath() + "/" + TimeUtils.currentTimeMillis() + ".txt")
        if (!logFile!!.exists()) {
            val created: Boolean = logFile.createNewFile()
            // When createNewFile reports false, the caller gets null instead of a File.
            if (!created) {
                logFile = null
            }
        }
        return logFile
    }

    @JvmStatic
    fun deleteOldestLogFile(logDirectory: File?) {
        val logFiles = run {
            val withFile = logDirectory?.let { dir ->
                dir.listFiles()
            }
            withFile
        } ?: return
        if (logFiles.isEmpty()) return
        // After the ascending sort, index 0 is the least recently modified file, and it is the
        // only one deleted.
        val files: List<File> = java.util.ArrayList(java.util.Arrays.asList(*logFiles))
        FileUtils.sortByLastModifiedAsc(files)
        files[0].delete()
    }

    @JvmStatic
    fun isMaxSizeReached(logDirectory: File?): Boolean {
        if (logDirectory != null) {
            val config: Configuration? = ConfigResolver.getInstance().getConfiguration()
            // Without a configuration the limit falls back to 20000, in whatever unit
            // FileUtils.getSize reports.
            val maxSize: Long = config?.maxLogsSize ?: 20000L
            if (FileUtils.getSize(logDirectory) >= maxSize) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun isLogFileFull(logFile: File): Boolean {
        val config: Configuration? = ConfigResolver.getInstance().getConfiguration()
        val max: Long = config?.maxLogFileSize ?: 5000L
        return FileUtils.getSize(logFile) >= max
    }

    @JvmStatic
    fun parseLogFileTimestamp(file: File?): Long {
        if (file == null) return -1L
        try {
            var fileName: String = file.name
            if (fileName.endsWith(".txt")) {
                // Any name that is not numeric once ".txt" is removed throws inside toLong and
                // yields -1, which DateUtils.isToday does not count as today.
                fileName = fileName.replace(".txt", "")
            }
            return fileName.toLong()
        } catch (e: Exception) {
            // ignored
        }

        return -1L
    }

    @JvmStatic
    fun getOrCreateTodaysLogFile(logDirectory: File?): File? {
        // Starting from the directory means a null directory returns null.
        var logFileForToday = logDirectory
        if (logDirectory != null) {
            val directoryFiles = logDirectory.listFiles()
            if (directoryFiles != null && directoryFiles.size != 0) {
                val files: MutableList<File> = java.util.ArrayList(java.util.Arrays.asList(*directoryFiles))
                FileUtils.sortByLastModifiedAsc(files)
                // Only the most recently modified file is checked, so an older file from today is
                // never reused.
                if (isLogFileFromToday(files.get(files.size - 1))) {
                    logFileForToday = files.get(files.size - 1)
                    return logFileForToday
                }
            }

            logFileForToday = createLogFile(logDirectory)
        }
        return logFileForToday
    }

    @JvmStatic
    fun isLogFileFromToday(logFile: File?): Boolean {
        if (logFile != null) {
            val fileTimestamp = parseLogFileTimestamp(logFile)
            return DateUtils.isToday(fileTimestamp)
        }
        return false
    }

}
