package app.events2

/** An event entered the pipeline. */
data class EventInProcess(val event: BaseEvent) : BaseComponent()

/** An event was held back because an equal one is already in the pipeline. */
data class EventSuppressed(val event: BaseEvent) : BaseComponent()

/** Dispatching failed; an error (isError) ends the session. */
data class EventFailed(val isError: Boolean, val throwable: Throwable) : BaseComponent()

/** Formats events in messages by their label. */
object EventLabelFormatter : (BaseEvent) -> CharSequence {
    override fun invoke(event: BaseEvent): CharSequence = event.eventType.label
}

/** A place an error was recorded, keyed in a SessionToken. */
data class EntryKey(val name: String)
