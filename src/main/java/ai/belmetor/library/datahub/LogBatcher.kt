package ai.belmetor.library.datahub

import ai.belmetor.library.internal.filestore.Directory
import ai.belmetor.library.internal.filestore.FileOperation

/**
 * Splits a store's logs into batch files and says which file operations are due before the next
 * write.
 */
internal interface LogBatcher {
    fun pendingOperations(): List<FileOperation<Directory, Unit>>
    fun onOperationsApplied()
    fun currentBatchName(): String
    fun onLogAdded()
    fun reset()
}
