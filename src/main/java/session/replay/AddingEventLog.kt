/*
 * Builds, when invoked, a log line giving an added event's size.
 */
package session.replay

internal class AddingEventLog(
    private val size: Long
) : Function0<String> {

    override fun invoke(): String {
        return "Adding event: size=${size}"
    }
}
