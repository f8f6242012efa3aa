/*
 * Reports code that runs while the new architecture is enabled, but only when assertions are
 * enabled too. The ERROR level throws an AssertionException, and the WARNING level logs a
 * ReactNoCrashSoftException.
 */
package assertions

import com.facebook.react.bridge.AssertionException
import com.facebook.react.bridge.ReactNoCrashSoftException
import com.facebook.react.bridge.ReactSoftExceptionLogger
import flags.FeatureFlags

object ArchitectureAssertions {
    @JvmStatic
    fun logUnsupported(name: String, logLevel: LogLevel = LogLevel.WARNING) {
        if (FeatureFlags.assertionsEnabled) {
            report(name, logLevel)
        }
    }

    private fun report(name: String, logLevel: LogLevel) {
        if (FeatureFlags.newArchitectureEnabled) {
            val logMessage = "$name is being executed when app is fully running on the NEW Architecture."

            when (logLevel) {
                LogLevel.ERROR -> throw AssertionException(logMessage)
                LogLevel.WARNING -> ReactSoftExceptionLogger.logSoftException(
                    "SoftAssertions",
                    ReactNoCrashSoftException(logMessage),
                )
            }
        }
    }
}
