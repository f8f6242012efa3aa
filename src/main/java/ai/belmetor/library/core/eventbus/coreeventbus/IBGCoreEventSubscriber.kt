/*
 * Registers a subscriber for core SDK events on IBGCoreEventBus and returns the IBGDisposable the
 * bus gives back.
 */
package ai.belmetor.library.core.eventbus.coreeventbus

import ai.belmetor.library.core.eventbus.eventpublisher.IBGDisposable
import ai.belmetor.library.core.eventbus.eventpublisher.Subscriber

internal object IBGCoreEventSubscriber {
    @JvmStatic
    fun subscribe(subscriber: Subscriber<IBGSdkCoreEvent>): IBGDisposable =
        IBGCoreEventBus.subscribe(subscriber)
}
