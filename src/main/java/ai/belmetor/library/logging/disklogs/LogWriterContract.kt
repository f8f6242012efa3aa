package ai.belmetor.library.logging.disklogs

/**
 * Writes the SDK's buffered log lines to the current log file, and clears the logs on disk.
 */
interface LogWriterContract {
    /**
     * Writes the content of [logsStringBuilder] and empties it; [forceWrite] also syncs the file to
     * the device.
     */
    fun write(forceWrite: Boolean, logsStringBuilder: StringBuilder)

    fun clear()
}
