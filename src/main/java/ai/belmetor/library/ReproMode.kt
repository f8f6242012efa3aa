package ai.belmetor.library

/**
 * Flags proving Repro step options.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(
    AnnotationTarget.FUNCTION,
    AnnotationTarget.VALUE_PARAMETER,
    AnnotationTarget.TYPE
)
/**
 * Disable is 0 and EnableWithNoScreenshots is 1. EnableWithScreenshots is 3 (2 or 1), which keeps
 * bit 1 and adds bit 2.
 */
annotation class ReproMode {
    companion object {
        /** A flag indicating Repro steps disabled mode */
        const val Disable = 0

        /** A flag indicating Repro steps enabled with no screenshots mode */
        const val EnableWithNoScreenshots = 1

        /** A flag indicating Repro steps enabled with screenshots mode */
        const val EnableWithScreenshots = 1 shl 1 or 1 /** Enables Repro with screenshots  */
    }
}
