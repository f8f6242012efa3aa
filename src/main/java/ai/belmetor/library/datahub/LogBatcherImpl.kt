/*
 * Counts logs in the current batch and active batch files, and turns those counts into pending
 * file operations. These create a new batch file once a batch fills, and delete the oldest file
 * when too many are active. onLogAdded sets the flags, pendingOperations reads them, and
 * onOperationsApplied settles the counts.
 */
package ai.belmetor.library.datahub

import ai.belmetor.library.internal.filestore.Directory
import ai.belmetor.library.internal.filestore.FileOperation
import ai.belmetor.library.util.LimitConstraintApplier
import ai.belmetor.library.util.TimeUtils
import kotlin.math.roundToInt

/** Dynamic batch sizing and throttling logic of DataHub's log stores. */
internal class LogBatcherImpl(
    private val maxSize: Int,
    private val limitsApplier: LimitConstraintApplier,
) : LogBatcher {
    private val maxActiveBatches: Int
        get() = 5

    private var batchCount = 0
    private var activeCount = 0
    /**
     * For example, a constrained size of 1000 gives 250. Sizes below 2 round to 0, so every log
     * then fills a batch.
     */
    private val batchLimit: Int
        get() = (limitsApplier.applyConstraints(maxSize) * .25f).roundToInt()

    private var throttled = false
    private val isBatchFull: Boolean
        get() = batchCount >= batchLimit

    /**
     * Throttling starts when the fifth active batch reaches its limit, or when more than five are
     * active.
     */
    private fun shouldThrottle(): Boolean =
        activeCount > maxActiveBatches ||
            (activeCount == maxActiveBatches) && (batchCount >= batchLimit)

    private var batchName: String = TimeUtils.currentTimeMillis().toString()
    /**
     * Starts true, so the first applied operations create the first batch file and count it as
     * active.
     */
    private var readyToDispatch = true

    override fun onOperationsApplied() {
        if (throttled) {
            throttled = false
            activeCount -= 1
        }
        // Example: at 5 active with a full batch, the throttle step drops the count to 4 and this
        // step brings it back to 5.
        if (readyToDispatch) {
            readyToDispatch = false
            activeCount += 1
            batchCount = 0
        }
    }

    override fun currentBatchName(): String {
        return batchName
    }

    override fun onLogAdded() {
        batchCount += 1
        throttled = shouldThrottle()
        readyToDispatch = isBatchFull
        if (readyToDispatch) {
            batchName = TimeUtils.currentTimeMillis().toString()
        }
    }

    override fun pendingOperations(): List<FileOperation<Directory, Unit>> =
        buildList<FileOperation<Directory, Unit>?> {
            // When not throttled this adds null, which filterNotNull drops; a delete always
            // precedes a create.
            add(deleteOldestBatchOperation.takeIf { throttled })
            if (readyToDispatch) {
                add(CreateBatchFileOperation(currentBatchName()))
            }
        }.filterNotNull()

    /**
     * Restores the initial state, so the next applied operations start a fresh batch under a new
     * name.
     */
    override fun reset() {
        throttled = false
        readyToDispatch = true
        batchCount = 0
        activeCount = 0
        batchName = TimeUtils.currentTimeMillis().toString()
    }
}
