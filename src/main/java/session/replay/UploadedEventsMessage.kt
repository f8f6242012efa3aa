/*
 * Builds the upload log message from the event count and the stats' attempts value.
 */
package session.replay

internal class UploadedEventsMessage(
    val events: ArrayList<String>,
    val stats: SimpleUrlResponse,
): () -> String {
    override fun invoke(): String = "Uploaded ${events.size} rrweb events, ${stats.attempts} bytes uploaded."
}
