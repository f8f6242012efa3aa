/*
 * Sends an error both to non-fatal diagnostics reporting and to the internal logger with the same
 * message; the top-level logError is a plain-argument form of logNonFatal.
 */
package ai.belmetor.apm.util

import ai.belmetor.apm.logger.internal.InternalLogger
import ai.belmetor.library.diagnostics.IBGDiagnostics

internal fun InternalLogger.logNonFatal(
    message: String,
    throwable: Throwable,
) {
    throwable.reportNonFatal(message)
    logError(message, throwable)
}

private fun Throwable.reportNonFatal(message: String): Unit = IBGDiagnostics.reportNonFatal(this, message)

internal fun logError(
    logger: InternalLogger,
    message: String,
    throwable: Throwable,
) {
    logger.logNonFatal(message, throwable)
}
