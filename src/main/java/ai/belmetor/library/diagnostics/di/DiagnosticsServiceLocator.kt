/*
 * Hands out one shared diagnostics handler, created on first request, that syncs the SDK events
 * mapped by SdkEventsRequestMapper.
 */
package ai.belmetor.library.diagnostics.di

import ai.belmetor.library.diagnostics.DiagnosticsHandler
import ai.belmetor.library.diagnostics.DiagnosticsSyncHandler
import ai.belmetor.library.diagnostics.sdkEvents.mappers.SdkEventsRequestMapper

object DiagnosticsServiceLocator {
    private val handler: DiagnosticsHandler by lazy {
        DiagnosticsSyncHandler(SdkEventsRequestMapper())
    }

    /**
     * Lets Java code call this on the class itself.
     */
    @JvmStatic
    fun getDiagnosticsHandler(): DiagnosticsHandler = handler
}
