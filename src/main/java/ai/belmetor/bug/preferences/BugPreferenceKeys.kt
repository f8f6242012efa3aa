package ai.belmetor.bug.preferences

/**
 * Keys and defaults of the values kept in the bug-reporting preferences.
 */
internal object BugPreferenceKeys {
    @JvmField
    val proactiveReportingAvailability: Pair<String, Boolean> = "proactive_reporting_availability" to false

    @JvmField
    val proactiveReportingShouldDropLogs: Pair<String, Boolean> = "proactive_reporting_should_drop_logs" to false

    /** Seconds. */
    @JvmField
    val proactiveReportingModalsGap: Pair<String, Long> = "proactive_reporting_modals_gap" to 0L

    /** Seconds. */
    @JvmField
    val proactiveReportingDetectionGap: Pair<String, Long> = "proactive_reporting_detection_gap" to 0L

    /** Milliseconds since the epoch. */
    @JvmField
    val proactiveReportingLastModalTime: Pair<String, Long> = "proactive_reporting_last_modal_time" to 0L
}
