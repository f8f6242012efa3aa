/*
 * Formats a map entry as the EntryKey's name followed directly by the ResultCode's code.
 */
package app.events2

object EntryKeyFormatter : (Map.Entry<*, *>) -> String {
    override fun invoke(entry: Map.Entry<*, *>): String {
        return (entry.key as EntryKey).name + (entry.value as ResultCode).code
    }
}
