/*
 * Builds a detach log message from the view's string form.
 */
package session.replay

import android.view.View

class ViewDetachMessage(
    private val view: View,
): () -> String {
    override fun invoke(): String = "[detachFromView] view=${view}"
}
