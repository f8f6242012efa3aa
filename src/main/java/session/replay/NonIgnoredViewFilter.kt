package session.replay

import android.view.View

/**
 * Filters out view hierarchies that are considered ignored from being captured.
 */
internal object NonIgnoredViewFilter : (View) -> Boolean {
    /**
     * Hierarchy is filtered by [ReplayConstants.IGNORED_VIEW_CLASS_NAMES]
     *
     * @param view
     * @return true if the [view] is non-ignored
     */
    override operator fun invoke(view: View) =
        view::class.java.name !in ReplayConstants.IGNORED_VIEW_CLASS_NAMES
}
