package ai.belmetor.library.util

import ai.belmetor.library.performanceclassification.DevicePerformanceClassHelper

/**
 * The trimming percentage acts as a multiplier, and toLong truncates the result. For example, 0.5
 * × 200 gives 100, and 0.5 × 3 gives 1. The Int overload widens to Long and narrows the result
 * back.
 */
internal class LimitConstraintsApplierImpl(
    private val devicePerformanceClassHelper: DevicePerformanceClassHelper,
) : LimitConstraintApplier {
    /**
     * Applies a set of predefined constraints to the original limit and returns a modified limit.
     *
     * @param originalLimit The initial limit that needs adjusting.
     * @return The modified limit after applying the constraints.
     */
    override fun applyConstraints(originalLimit: Long): Long = applyDevicePerformanceConstraint(originalLimit)

    /**
     * Applies a set of predefined constraints to the original limit and returns a modified limit.
     *
     * @param originalLimit The initial limit that needs adjusting.
     * @return The modified limit after applying the constraints.
     */
    override fun applyConstraints(originalLimit: Int): Int = applyDevicePerformanceConstraint(originalLimit.toLong()).toInt()

    /**
     * @param originalLimit The limit to be adjusted.
     * @return The adjusted limit, which is a percentage of the original limit.
     */
    private fun applyDevicePerformanceConstraint(originalLimit: Long): Long =
        (devicePerformanceClassHelper.getDeviceTrimmingPercentage() * originalLimit).toLong()
}
