package ai.belmetor.library.sessionreplay

import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.sessionreplay.configurations.SessionReplayConfigurations
import ai.belmetor.library.util.ReceivePredicate

/**
 * Evaluates whether a screenshot should be captured, based on both:
 * 1. The configured idle threshold since the last log.
 * 2. Sources 0 and 1, which bypass the idle check.
 */
internal class SessionReplayCaptureEvaluator(
    private val configurations: SessionReplayConfigurations,
) : ReceivePredicate<SessionReplayCaptureEvaluator.Input> {
    data class Input(
        val source: Int,
        val lastLogTime: Long,
    )

    override fun invoke(input: Input): Boolean {
        val source = input.source
        val lastLogTime = input.lastLogTime
        /**
         * The busy check runs first, so it blocks capture even for sources 0 and 1.
         */
        if (InstabugCore.isForegroundBusy()) {
            return false
        }

        /**
         * Example: lastLogTime 1000 ms and idleThreshold 500 ms allow capture from 1500 ms onward.
         * When replay isn't enabled, capture is allowed without any idle wait.
         */
        return when {
            source == 0 || source == 1 ->
                true

            !isReplayEnabled(configurations) ->
                true

            else ->
                System.currentTimeMillis() >=
                    lastLogTime + configurations.debouncingDuration
        }
    }
}
