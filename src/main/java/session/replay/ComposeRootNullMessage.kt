/*
 * Lazily builds a log message about a skipped Compose view, naming the view's class.
 */
package session.replay

import android.view.View

private class ComposeRootNullMessage(private val view: View) : () -> String {
    override operator fun invoke() = "ComposeView root node is null. Skipping. ${view::class.simpleName}"
}
