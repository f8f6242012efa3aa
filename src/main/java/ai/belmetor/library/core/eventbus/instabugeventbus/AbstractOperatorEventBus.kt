package ai.belmetor.library.core.eventbus.instabugeventbus

import ai.belmetor.library.core.eventbus.eventpublisher.IBGCompositeDisposable
import ai.belmetor.library.core.eventbus.eventpublisher.IBGDisposable
import ai.belmetor.library.core.eventbus.eventpublisher.Subscriber

/**
 * An abstract class for operators that can be used on InstabugEventBus
 *
 * @param IN the type of the event passed by the source eventBus
 * @param OUT the type of the event posted by this operator
 * @property source the source eventBus
 */
internal abstract class AbstractOperatorEventBus<IN, OUT>(
    protected val source: InstabugEventBus<IN>,
) : InstabugEventBus<OUT>() {

    /**
     * A function that handles events coming from the source Eventbus. the operator should
     * define what to do with the event (drop, or post again, transform, etc.)
     */
    abstract fun handleEvent(event: IN)

    /**
     * the same functionality of the normal EventBus,
     * the difference is that it registers the subscriber on the source eventBus (the operator's source)
     * and call [handleEvent] for each event
     */
    override fun subscribe(subscriber: Subscriber<OUT>): IBGDisposable {
        // Disposing the returned composite removes both the downstream subscription and the one
        // added on the source.
        val disposable = IBGCompositeDisposable()
        disposable.add(super.subscribe(subscriber))

        // Each subscribe call adds its own source subscription, so with two subscribers
        // handleEvent runs twice for every source event.
        val sourcesubscriber: Subscriber<IN> = Subscriber(::handleEvent)
        disposable.add(source.subscribe(sourcesubscriber))
        return disposable
    }
}
