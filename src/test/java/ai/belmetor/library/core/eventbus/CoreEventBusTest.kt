/*
 * Checks delivery on the SDK's event buses. Core events reach every subscriber even when one
 * throws, and stop reaching a subscriber once it disposes. An activity lifecycle subscriber
 * handles only the events it overrides, once per event even when subscribed twice. A distinct view
 * drops repeats while its source keeps working after the view is disposed.
 */
package ai.belmetor.library.core.eventbus

import ai.belmetor.library.core.eventbus.coreeventbus.IBGCoreEventPublisher
import ai.belmetor.library.core.eventbus.coreeventbus.IBGCoreEventSubscriber
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import ai.belmetor.library.core.eventbus.eventpublisher.Subscriber
import ai.belmetor.library.core.eventbus.instabugeventbus.InstabugEventBus
import ai.belmetor.library.core.eventbus.instabugeventbus.operators.distinct
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CoreEventBusTest {

    @Test
    fun eventsReachEverySubscriberUntilItDisposes() {
        val first = mutableListOf<IBGSdkCoreEvent>()
        val second = mutableListOf<IBGSdkCoreEvent>()
        // Registered first and always throwing, so the other lists filling up shows one failing
        // subscriber does not stop delivery to the rest.
        val failing = IBGCoreEventSubscriber.subscribe(Subscriber { throw IllegalStateException("subscriber fails") })
        val firstSubscription = IBGCoreEventSubscriber.subscribe(Subscriber { first.add(it) })
        val secondSubscription = IBGCoreEventSubscriber.subscribe(Subscriber { second.add(it) })

        IBGCoreEventPublisher.post(IBGSdkCoreEvent.AppTokenChanged)
        // Disposing stops only this subscriber; the second still gets the next event.
        firstSubscription.dispose()
        IBGCoreEventPublisher.post(IBGSdkCoreEvent.SdkVersionChanged)

        assertEquals(listOf(IBGSdkCoreEvent.AppTokenChanged), first)
        assertEquals(listOf(IBGSdkCoreEvent.AppTokenChanged, IBGSdkCoreEvent.SdkVersionChanged), second)
        failing.dispose()
        secondSubscription.dispose()
    }

    @Test
    fun activityEventsReachTheirHandlersUntilUnsubscribed() {
        val handled = mutableListOf<String>()
        val subscriber = ActivityLifecycleSubscriberImpl(object : DefaultActivityLifeCycleEventHandler {
            override fun handleActivityResumed() {
                handled.add("resumed")
            }
        })
        subscriber.subscribe()
        // A repeated subscribe does not double delivery, since resumed is handled once.
        subscriber.subscribe()
        CurrentActivityLifeCycleEventBus.post(ai.belmetor.library.tracking.ActivityLifeCycleEvent.RESUMED)
        // PAUSED has no override in the handler, so nothing is recorded for it.
        CurrentActivityLifeCycleEventBus.post(ai.belmetor.library.tracking.ActivityLifeCycleEvent.PAUSED)
        subscriber.unsubscribe()
        // After unsubscribing, a further RESUMED is not handled.
        CurrentActivityLifeCycleEventBus.post(ai.belmetor.library.tracking.ActivityLifeCycleEvent.RESUMED)
        assertEquals(listOf("resumed"), handled)
    }

    @Test
    fun aDistinctBusDropsRepeatsAndItsDisposalLeavesTheSource() {
        val source = InstabugEventBus<String>()
        val received = mutableListOf<String>()
        // distinct drops only consecutive repeats: a, a, b, a reaches the subscriber as a, b, a.
        val subscription = source.distinct().subscribe(Subscriber { received.add(it) })
        listOf("a", "a", "b", "a").forEach { source.post(it) }
        subscription.dispose()
        // Posting to the source after disposal still works but reaches no one here.
        source.post("c")
        assertEquals(listOf("a", "b", "a"), received)
    }
}
