package ai.belmetor.early_crash.configurations

internal interface ConfigurationProvider {
    fun setEarlyCaptureEnabled(enabled: Boolean)

    fun isEarlyCaptureEnabled(): Boolean

    fun isCrashEnabled(): Boolean

    fun getSamplingPercentage(): Int

    fun isReportingEnabled(): Boolean

    /**
     * Early crashes are captured, kept and synced while reporting is enabled.
     */
    fun isEnabled(): Boolean = isReportingEnabled()

    /**
     * Only the most recent early crash is kept for syncing.
     */
    fun maxPendingCrashes(): Int = 1

    /**
     * Whether a crash is uploaded at once, while the process dies, besides being cached.
     */
    fun isImmediateSyncEnabled(): Boolean = isEnabled()
}
