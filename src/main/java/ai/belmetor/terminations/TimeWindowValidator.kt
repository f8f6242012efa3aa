/*
 * Accepts an exit time only if it lies before the current time by no more than the configured
 * termination threshold.
 */
package ai.belmetor.terminations

import ai.belmetor.terminations.configuration.ConfigurationProvider

internal class TimeWindowValidator(
    private val configProvider: ConfigurationProvider,
) : ValidationPolicy {
    override fun isWithinTimeWindow(
        currentTime: Long,
        sessionExitTime: Long,
    ): Boolean {
        val timeDifference = currentTime - sessionExitTime
        // With a threshold of 5000, an exit at 1000 and a current time of 6000 pass, while a
        // current time of 1000 fails.
        return timeDifference > 0 &&
            timeDifference <= configProvider.terminationThreshold
    }

    object Factory {
        fun create(configProvider: ConfigurationProvider): TimeWindowValidator = TimeWindowValidator(configProvider)
    }
}
