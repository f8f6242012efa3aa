/*
 * Hands core SDK events to IBGCoreEventBus through a static-friendly entry point.
 */
package ai.belmetor.library.core.eventbus.coreeventbus

internal object IBGCoreEventPublisher {
    @JvmStatic
    fun post(event: IBGSdkCoreEvent) {
        IBGCoreEventBus.post(event)
    }
}
