/*
 * Reports how many events the list holds at the moment it is invoked.
 */
package session.replay

import java.util.ArrayList

internal class UploadingEventsMessage(private val events: ArrayList<String>) : () -> String {
    override fun invoke() = "Uploading ${events.size} rrweb events."
}
