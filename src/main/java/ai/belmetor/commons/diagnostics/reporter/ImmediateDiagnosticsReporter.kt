/*
 * Sends a diagnostic event's key and count to IBGDiagnostics at once, then logs the event as a
 * verbose line.
 */
package ai.belmetor.commons.diagnostics.reporter

import ai.belmetor.commons.diagnostics.di.DiagnosticsLocator
import ai.belmetor.commons.diagnostics.event.DiagnosticEvent
import ai.belmetor.commons.logging.logVerbose
import ai.belmetor.commons.utils.NetworkUtils
import ai.belmetor.library.diagnostics.IBGDiagnostics

internal class ImmediateDiagnosticsReporter : DiagnosticsReporter {

    /**
     * Looked up on every access, so config changes apply to the next report.
     */
    private val isConfigEnabled: Boolean
        get() {
            return DiagnosticsLocator.getConfigProvider().isEnabled
        }

    override fun report(event: DiagnosticEvent) {
        // Any failed check drops the event without queueing it.
        if (!NetworkUtils.isNetworkAvailable() || !isConfigEnabled || !event.reportingPredicate()) {
            return
        }

        IBGDiagnostics.logEventImmediately(event.key, event.count)
        String.format("SDK diagnostic event %s reported.", event.toString()).logVerbose()
    }
}
