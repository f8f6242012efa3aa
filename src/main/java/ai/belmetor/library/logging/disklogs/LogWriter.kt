/*
 * Moves log writing off the caller's thread by queuing it on the executor. The worker writes the
 * shared StringBuilder's text through DiskUtils, then empties the builder and cleans the log
 * directory. The Context is held weakly. clear() runs the file retention policy on the same
 * executor.
 */
package ai.belmetor.library.logging.disklogs

import ai.belmetor.library.BelmetorState
import ai.belmetor.library.BelmetorStateProvider
import ai.belmetor.library.internal.dataretention.files.FileRetentionProvider
import ai.belmetor.library.internal.orchestrator.RetentionAction
import ai.belmetor.library.internal.storage.DiskUtils
import android.content.Context
import androidx.annotation.WorkerThread
import java.lang.ref.WeakReference
import java.util.concurrent.Executor

class LogWriter(
    private val executor: Executor,
    private val loggingFileProvider: LogDirectoryManager,
    context: Context?,
) : LogWriterContract {
    private val contextRef: WeakReference<Context?> = WeakReference(context)

    override fun write(forceWrite: Boolean, logsStringBuilder: StringBuilder) {
        executor.execute { writeLogs(forceWrite, logsStringBuilder) }
    }

    @WorkerThread
    private fun writeLogs(forceWrite: Boolean, logsStringBuilder: StringBuilder) {
        if (BelmetorStateProvider.instance.state == BelmetorState.DISABLED) {
            // While the SDK state is DISABLED, buffered logs are dropped without being written.
            logsStringBuilder.setLength(0)
            return
        }
        val currentLogFile = loggingFileProvider.getLogDirectory()
        val context = contextRef.get()
        // If the directory or the Context is missing, the buffer is left untouched so a later
        // write can still flush it.
        if (currentLogFile != null && context != null) {

            // The text is copied into a string before the builder is emptied.
            val operation = FileWriteOperation(currentLogFile, logsStringBuilder.toString(), forceWrite)
            DiskUtils
                .with(context)
                .writeOperation(operation)
                .execute()
            logsStringBuilder.setLength(0)
            loggingFileProvider.cleanLogDirectory()
        }
    }

    override fun clear() {
        executor.execute { runRetentionPolicy() }
    }

    private fun runRetentionPolicy() {
        RetentionAction(FileRetentionProvider.getPolicy()).run()
    }
}
