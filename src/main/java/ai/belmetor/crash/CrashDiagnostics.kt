/*
 * Reports a calibration diagnostics event for each crash whose saving directory exists on disk.
 */
package ai.belmetor.crash

import ai.belmetor.commons.diagnostics.di.DiagnosticsLocator
import ai.belmetor.commons.diagnostics.event.CalibrationDiagnosticEvent
import ai.belmetor.crash.diagnostics.CrashDiagnosticsEvent
import ai.belmetor.crash.models.CrashModel
import android.content.Context

internal object CrashDiagnostics {
    /**
     * Counts a crash report kept on disk ("crash_persisted").
     */
    @JvmStatic
    fun record(context: Context, crash: CrashModel) {
        // A missing directory means the crash was not saved, so nothing is counted.
        if (!crash.getSavingDirOnDisk(context).exists()) return
        DiagnosticsLocator.getReporter().report(CalibrationDiagnosticEvent(CrashDiagnosticsEvent(), "persisted"))
    }
}
