package ai.belmetor.early_crash.model

import ai.belmetor.library.model.State

/**
 * A crash caught before the SDK started: [console] and [data] are JSON text (the console log and
 * the error with its threads), [state] the early device state.
 */
internal data class EarlyCrashReport(
    val timestamp: Long,
    val console: String,
    val data: String,
    val state: State,
)
