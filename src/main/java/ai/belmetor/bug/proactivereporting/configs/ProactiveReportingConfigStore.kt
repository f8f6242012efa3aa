/*
 * Holds the proactive-reporting configuration. Backend values for availability, log dropping and
 * the two gaps persist through bug preference properties, while the local enable flag and the
 * local gap overrides live only in memory. The parser writes the backend values, the manager reads
 * the enabled state, gaps and last modal time, and the dialog presenter sets the last modal time.
 * For each gap, a non-zero local override beats the backend value.
 */
package ai.belmetor.bug.proactivereporting.configs

import ai.belmetor.bug.preferences.BugPreferenceKeys
import ai.belmetor.bug.preferences.BugPreferences

internal object ProactiveReportingConfigStore : ProactiveReportingConfigProvider {

    /**
     * ensures proactive reporting feature is supported by the back end.
     * comes from the sdk runtime backend configs.
     */
    private var proactiveReportingBEAvailability by BugPreferences.create(BugPreferenceKeys.proactiveReportingAvailability)

    /**
     * Delegated properties get JVM accessors. These names keep them from clashing with the
     * explicit getters and setters of the same JVM signature, and the same holds for the other
     * renamed properties below.
     */
    @get:JvmName("shouldDropLogsPref") @set:JvmName("shouldDropLogsPref")
    private var shouldDropLogs by BugPreferences.create(BugPreferenceKeys.proactiveReportingShouldDropLogs)

    override fun isProactiveReportingBEAvailable() = proactiveReportingBEAvailability
    override fun setProactiveReportingBEAvailable(beAvailable: Boolean) {
        proactiveReportingBEAvailability = beAvailable
    }

    override fun setShouldDropLogs(value: Boolean) {
        shouldDropLogs = value
    }

    override fun getShouldDropLogs() = shouldDropLogs

    /**
     * Whether proactive reporting is enabled locally.
     */
    private var enabledLocally = false
    /**
     * Not persisted, so it starts false in each new process, and isEnabled stays false until this
     * is called.
     */
    override fun setEnabledLocally(enabled: Boolean) {
        enabledLocally = enabled
    }

    /**
     * Backend value
     */
    @get:JvmName("modalsGapBEValuePref") @set:JvmName("modalsGapBEValuePref")
    private var modalsGapBEValue by BugPreferences.create(BugPreferenceKeys.proactiveReportingModalsGap)
    override fun setModalsGapBEValue(value: Long) {
        modalsGapBEValue = value
    }

    /**
     * Last modal time shown in milliseconds
     */
    @get:JvmName("lastModalTimePref") @set:JvmName("lastModalTimePref")
    private var lastModalTime by BugPreferences.create(BugPreferenceKeys.proactiveReportingLastModalTime)
    /**
     * Set by the dialog presenter in wall-clock milliseconds and read by the manager to gate the
     * next modal.
     */
    override fun setLastModalTime(timeMs: Long) {
        lastModalTime = timeMs
    }
    override fun getLastModalTime() = lastModalTime

    /**
     * Backend value
     */
    @get:JvmName("detectionGapBEValuePref") @set:JvmName("detectionGapBEValuePref")
    private var detectionGapBEValue by BugPreferences.create(BugPreferenceKeys.proactiveReportingDetectionGap)
    override fun setDetectionGapBEValue(value: Long) {
        detectionGapBEValue = value
    }

    /**
     * Local value
     */
    private var localDetectionGap: Long = 0L
    /**
     * Zero means no local override, so getDetectionGap falls back to the backend value.
     */
    override fun setLocalDetectionGap(detectionGap: Long) {
        localDetectionGap = detectionGap
    }
    fun getLocalDetectionGap(): Long {
        return localDetectionGap
    }
    fun getDetectionGapBEValue(): Long {
        return detectionGapBEValue
    }

    /**
     * Local value
     */
    private var localModalsGap: Long = 0L
    override fun setLocalModalsGap(modalsGap: Long) {
        localModalsGap = modalsGap
    }
    fun getLocalModalsGap(): Long {
        return localModalsGap
    }
    fun getModalsGapBEValue(): Long {
        return modalsGapBEValue
    }

    // Backend gap values, read once at initialization.
    private var cachedModalsGap: Long = getModalsGapBEValue()

    private var cachedDetectionGap: Long = getDetectionGapBEValue()

    // The local value wins over the backend value when it is set.
    override fun getModalsGap(): Long =
        if (getLocalModalsGap() == 0L) {
            // For example, a local value of 0 with a backend value of 3600 returns 3600, while a
            // local 60 returns 60.
            getModalsGapBEValue()
        } else {
            getLocalModalsGap()
        }

    /**
     * Same rule as getModalsGap: local 0 with backend 10 gives 10, and local 5 gives 5. The
     * manager treats the result as seconds.
     */
    override fun getDetectionGap(): Long =
        if (getLocalDetectionGap() == 0L) {
            getDetectionGapBEValue()
        } else {
            getLocalDetectionGap()
        }

    fun isEnabledLocally() = enabledLocally
    /**
     * Needs both the persisted backend availability and the in-memory local flag.
     */
    override fun isEnabled() = isProactiveReportingBEAvailable() && isEnabledLocally()
}
