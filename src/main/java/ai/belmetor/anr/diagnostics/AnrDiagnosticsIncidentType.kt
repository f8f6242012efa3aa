/*
 * Describes the ANR incident type for calibration diagnostics.
 */
package ai.belmetor.anr.diagnostics

import ai.belmetor.anr.di.AnrLocator
import ai.belmetor.commons.diagnostics.event.CalibrationDiagnosticEvent

internal class AnrDiagnosticsIncidentType : CalibrationDiagnosticEvent.IncidentType {
    override val diagnosticsName = "anr"

    /**
     * Rereads the provider's flag on every call instead of capturing it once.
     */
    override val reportingPredicate: () -> Boolean = {
        AnrLocator.getConfigurationsProvider().isAnrReportingEnabled
    }
}
