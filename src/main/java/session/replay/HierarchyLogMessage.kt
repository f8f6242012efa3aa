/*
 * Builds a log message with a label followed by the given hierarchy text.
 */
package session.replay

class HierarchyLogMessage(
    private val hierarchy: String,
): () -> String {
    override fun invoke(): String {
        return "RRMobileViewNode Hierarchy:\n${hierarchy}"
    }
}
