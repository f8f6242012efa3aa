package ai.belmetor.library.util

/**
 * Adjusts a limit (a count, a size, a duration) to what the device should keep.
 */
interface LimitConstraintApplier {
    fun applyConstraints(originalLimit: Long): Long

    fun applyConstraints(originalLimit: Int): Int
}
