/*
 * Builds a log text naming the missing key when invoked.
 */
package session.replay

class MissingDataMessage(private val key: String) : () -> String {

    override fun invoke() = "Clear data block - Unable to locate stored data for $key"
}
