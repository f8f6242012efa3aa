package ai.belmetor.apm.configuration.cp

/**
 * Implementations must handle a null refresh rate.
 */
internal interface RefreshRateCallback {
    /**
     * Invoked with the refresh rate value once it's ready.
     *
     * @param refreshRate The refresh rate value.
     */
    fun invoke(refreshRate: Float?)
}
