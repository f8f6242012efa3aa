/*
 * Runs the action and reports any Exception as a non-fatal under the "BELMETOR-Core" tag instead
 * of rethrowing it.
 */
package ai.belmetor.library.core.eventbus.eventpublisher

import ai.belmetor.library.diagnostics.IBGDiagnostics

internal object IBGEventBusExceptionHandlerImpl : IBGEventBusExceptionHandler {
    override fun runDefensive(action: () -> Unit) {
        try {
            action()
        } catch (e: Exception) {
            IBGDiagnostics.reportNonFatalAndLog(
                e,
                e.message.orEmpty(),
                "BELMETOR-Core"
            )
        }
    }
}
