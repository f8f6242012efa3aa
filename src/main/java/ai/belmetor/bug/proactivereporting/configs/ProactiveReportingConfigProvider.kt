package ai.belmetor.bug.proactivereporting.configs

/**
 * Proactive reporting's settings: the backend's values, the host's local ones, and when the last
 * modal was shown. Gaps are in seconds.
 */
internal interface ProactiveReportingConfigProvider {
    fun isProactiveReportingBEAvailable(): Boolean

    fun setProactiveReportingBEAvailable(beAvailable: Boolean)

    fun setShouldDropLogs(value: Boolean)

    fun getShouldDropLogs(): Boolean

    fun setEnabledLocally(enabled: Boolean)

    fun setModalsGapBEValue(value: Long)

    fun setLastModalTime(timeMs: Long)

    fun getLastModalTime(): Long

    fun setDetectionGapBEValue(value: Long)

    fun setLocalDetectionGap(detectionGap: Long)

    fun setLocalModalsGap(modalsGap: Long)

    fun getModalsGap(): Long

    fun getDetectionGap(): Long

    fun isEnabled(): Boolean
}
