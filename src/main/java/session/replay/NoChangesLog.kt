/*
 * Fixed log message for an incremental snapshot that has no changes and is skipped.
 */
package session.replay

internal object NoChangesLog : () -> String {
    override fun invoke(): String = "No changes in incremental snapshot. Skipping."
}
