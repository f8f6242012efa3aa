package app.events2

/**
 * Only records the label as a ClipboardEvent with EventTracker.
 */
class ClipboardLabelCopier : suspend (String) -> Unit {
    override suspend fun invoke(label: String) {
        EventTracker.record(ClipboardEvent(label))
    }
}
