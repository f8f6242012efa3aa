package ai.belmetor.library.sessionreplay

import ai.belmetor.library.sessionreplay.configurations.SessionReplayConfigurations
import ai.belmetor.library.util.ReceivePredicate

/**
 * Returns true when the configured capture mode is 1, in which case the idle check applies.
 */
internal fun isReplayEnabled(configurations: SessionReplayConfigurations): Boolean =
    isFullCaptureMode(configurations)

/**
 * Only mode 1 counts. Any other value, unknown ones included, turns the idle check off.
 */
private fun isFullCaptureMode(configurations: SessionReplayConfigurations): Boolean =
    configurations.effectiveScreenshotMode == 1

/**
 * Wraps the two arguments into an Input so callers don't have to build one.
 */
internal fun ReceivePredicate<SessionReplayCaptureEvaluator.Input>.evaluateInput(
    source: Int,
    lastLogTime: Long,
): Boolean =
    invoke(
        SessionReplayCaptureEvaluator.Input(
            source = source,
            lastLogTime = lastLogTime,
        ),
    )
