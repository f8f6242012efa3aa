/*
 * Contract for running an action so that its failures are handled.
 */
package ai.belmetor.library.core.eventbus.eventpublisher

internal interface IBGEventBusExceptionHandler {
    fun runDefensive(action: () -> Unit)
}
