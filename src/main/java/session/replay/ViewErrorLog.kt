/*
 * Formats an error message prefixed with the handler's key in brackets, such as "[FlutterView]
 * message".
 */
package session.replay

internal class ViewErrorLog(
    private val view: EventHandlerBase,
    private val error: Throwable,
) : () -> String {
    override fun invoke(): String {
        return "[${view.key}] ${error.message}"
    }
}
