/*
 * Marks crash incidents for calibration diagnostics under the name "crash". They are reported only
 * while the current configuration has exceptions enabled.
 */
package ai.belmetor.crash.diagnostics

import ai.belmetor.commons.diagnostics.event.CalibrationDiagnosticEvent
import ai.belmetor.crash.di.CrashLocator

class CrashDiagnosticsEvent : CalibrationDiagnosticEvent.IncidentType {
    override val diagnosticsName: String = "crash"
    override val reportingPredicate: () -> Boolean = {
        CrashLocator.getConfigurations().isExceptionsEnabled
    }
}
