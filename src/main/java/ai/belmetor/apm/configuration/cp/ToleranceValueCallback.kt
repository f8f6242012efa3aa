package ai.belmetor.apm.configuration.cp

/**
 * Unlike RefreshRateCallback, the tolerance value is never null.
 */
internal interface ToleranceValueCallback {
    /**
     * Invoked with the tolerance value once it's ready.
     *
     * @param toleranceValue The tolerance value.
     */
    fun invoke(toleranceValue: Long)
}
