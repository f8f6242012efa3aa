/*
 * Supplies a fixed error message for a response body that could not be read.
 */
package session.replay

internal class ResponseBodyErrorLog : () -> String {
    override fun invoke(): String = "Error: Unable to read response body"
}
