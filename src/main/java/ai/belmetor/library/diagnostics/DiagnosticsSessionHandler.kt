/*
 * Resets diagnostics state when a session starts. SDK events and diagnostics each begin a new
 * session, un-ended custom traces are removed, and non-fatals are cleared and then flushed. Any
 * other session state is ignored.
 */
package ai.belmetor.library.diagnostics

import ai.belmetor.library.diagnostics.customtraces.CustomTracesHandler
import ai.belmetor.library.diagnostics.customtraces.di.CustomTracesProvider
import ai.belmetor.library.diagnostics.di.DiagnosticsServiceLocator
import ai.belmetor.library.diagnostics.nonfatals.NonFatalsHandler
import ai.belmetor.library.diagnostics.nonfatals.di.NonFatalsServiceLocator
import ai.belmetor.library.diagnostics.sdkEvents.SdkEventsHandler
import ai.belmetor.library.diagnostics.sdkEvents.di.SdkEventsServiceLocator
import ai.belmetor.library.model.session.SessionState

internal object DiagnosticsSessionHandler {

    /**
     * These getters look up their handler from its locator on every access instead of caching it.
     * The non-fatals handler may be null, and its steps are then skipped.
     */
    private val diagnosticsHandler: DiagnosticsHandler
        get() {
            return DiagnosticsServiceLocator.getDiagnosticsHandler()
        }

    private val sdkEventsHandler: SdkEventsHandler
        get() {
            return SdkEventsServiceLocator.sdkEventsHandler
        }

    /**
     * Unlike the other handlers, this one is fetched once when the object is initialized and is
     * kept for its lifetime.
     */
    private val customTraces: CustomTracesHandler =
        CustomTracesProvider.getCustomTracesHandler()

    private val nonFatalsHandler: NonFatalsHandler?
        get() {
            return NonFatalsServiceLocator.getNonFatalsHandler()
        }

    @JvmStatic
    fun onSessionState(sessionState: SessionState) {
        if (sessionState == SessionState.START) {
            sdkEventsHandler.startSession()
            diagnosticsHandler.startSession()
            // remove un-ended traces
            customTraces.removeUnEndedTraces()
            // clear pending non-fatals
            nonFatalsHandler?.clearPendingNonFatals()
            // flushes any stored non-fatals
            nonFatalsHandler?.flushNonFatals()
        }
    }
}
