/*
 * Picks the first child directory whose name equals spanId, or null if none matches.
 */
package ai.belmetor.library.internal.filestore

internal class SpanDirectoryByIdSelector(private val spanId: String) :
    SpanSelector<SpanDirectory, Directory?> {
    override fun invoke(input: SpanDirectory): Directory? {
        return input.directories().find { it.name == spanId }
    }
}
