package ai.belmetor.library.datahub

import ai.belmetor.library.internal.filestore.Directory
import ai.belmetor.library.internal.filestore.FileOperation
import ai.belmetor.library.util.extenstions.logDWithThreadName
import ai.belmetor.library.util.extenstions.logVWithThreadName
import ai.belmetor.library.util.extenstions.runOrLogAndReport
import ai.belmetor.library.util.extenstions.takeIfExists

/**
 * Stores the provided [log] on a file with the name retrieved
 * by [LogBatcher.getFileName] within the input [Directory].
 *
 * Note that this file operation will clear the batched operations inside
 * the provided [LogBatcher] and call [LogBatcher.markWritten] once the
 * log is written.
 */
internal class BatchedDirectoryWriter(
    private val log: Log2,
    private val batcher: LogBatcher
) : FileOperation<Directory, Unit> {

    /**
     * Every failure is logged and reported, never thrown to the caller.
     */
    override fun invoke(input: Directory) {
        runCatching {
            "[File Op] Storing on batched directory $input".logDWithThreadName()

            // Batched file operations pending on the batcher
            val fileOps = batcher.pendingOperations()

            val result = input.takeIfExists()
                // Only proceed if the input directory exists
                ?.let { directory ->
                    "[File Op] Executing ${fileOps.size} batching ops".logVWithThreadName()
                    // apply the batching operations to the input directory
                    fileOps.forEach { it(directory) }

                    // This is reached only after every operation ran without throwing, so a failed
                    // operation leaves the queue intact. Once cleared, a later null or failed log
                    // write will not replay them.
                    batcher.onOperationsApplied()

                    HubLogFileWriter(
                        log,
                        fileName = "${batcher.currentBatchName()}.txt"
                    )(directory)?.let {
                        // This runs only when the writer returned non-null, meaning the target
                        // file existed and the log was appended.
                        batcher.onLogAdded()
                    }
                }

            // Null here covers both a missing directory and a missing target file.
            if (result == null) {
                "[File Op] Input directory does not exists or writing op yielded null".logDWithThreadName()
            }
        }.runOrLogAndReport(
            message = "[File Op] Failed to store on batched directory (Hub Op)."
        )
    }
}
