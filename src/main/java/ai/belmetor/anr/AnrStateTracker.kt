package ai.belmetor.anr

/**
 * Remembers whether the ongoing main-thread block was already reported, so one ANR is reported
 * once however long it lasts.
 */
internal class AnrStateTracker {
    @Volatile
    var isAnrReported: Boolean = false
        private set

    fun onAnrReported() {
        isAnrReported = true
    }

    /**
     * The main thread answered again: the next block is a new ANR.
     */
    fun onMainThreadResponsive() {
        isAnrReported = false
    }
}
