package ai.belmetor.apm.util.powermanagement

/**
 * Told about the battery and power-save changes while a trace runs.
 */
interface PowerManagementCallback {
    /** The battery level, in percent, just reported. */
    fun applyLimit(limit: Int)

    fun onLowPowerModeChanged(isActive: Boolean)
}
