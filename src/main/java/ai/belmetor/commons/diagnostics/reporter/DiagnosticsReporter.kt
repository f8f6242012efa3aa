package ai.belmetor.commons.diagnostics.reporter

import ai.belmetor.commons.diagnostics.event.DiagnosticEvent

/**
 * A contract representing an SDK diagnostics event reporting.
 */
internal interface DiagnosticsReporter {

    /**
     * Returns nothing, so callers cannot tell whether the event was actually sent.
     */
    fun report(event: DiagnosticEvent)
}
