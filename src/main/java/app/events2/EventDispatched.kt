/*
 * A data class that wraps a dispatched event as a BaseComponent, so two instances are equal when
 * their events are equal.
 */
package app.events2

public data class EventDispatched(val event: BaseEvent) : BaseComponent()
