/*
 * Lets the recorder's handler be passed as a (String) -> Unit callback, forwarding each event
 * type.
 */
package session.replay

/**
 * Function reference to [FlutterViewRecorder.handleEmbeddedViewEvent].
 */
internal class EmbeddedViewEventRef(private val receiver: FlutterViewRecorder) : (String) -> Unit {
    override fun invoke(eventType: String) {
        receiver.handleEmbeddedViewEvent(eventType)
    }
}
