package app.events2

/**
 * Only records the label as a ClipboardEvent with the SdkClient.
 */
class ClipboardLabelCopier : suspend (String) -> Unit {
    override suspend fun invoke(label: String) {
        SdkClient.INSTANCE.trySendEvent(ClipboardEvent(label))
    }
}
