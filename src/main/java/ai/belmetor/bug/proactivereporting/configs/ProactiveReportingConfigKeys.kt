package ai.belmetor.bug.proactivereporting.configs

/*
 * The proactive-reporting keys of the features response, each with the value a missing key gives.
 */

internal val proactiveReportingAvailabilityConfig: Pair<String, Boolean> = "proactive_reporting" to false

internal val shouldDropLogsConfig: Pair<String, Boolean> = "proactive_reporting_drop_logs" to false

/** Seconds between two modals. */
internal val modalsGapConfig: Pair<String, Long> = "proactive_reporting_modals_gap" to 0L

/** Seconds from detection to the modal. */
internal val detectionGapConfig: Pair<String, Long> = "proactive_reporting_detection_gap" to 0L
