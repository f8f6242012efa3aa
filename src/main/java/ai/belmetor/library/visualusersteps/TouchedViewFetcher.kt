/*
 * Builds a TouchedView for a view on the caller's thread and returns it wrapped in a Future. The
 * constructor is private, so the one shared instance comes from getInstance.
 */
package ai.belmetor.library.visualusersteps

import android.view.View
import android.widget.TextView
import java.util.concurrent.Future

/**
 * Describes a touched view: its text, else its content description, trimmed to the label limit.
 */
internal class TouchedViewFetcher private constructor() {

    /**
     * describe runs before toFutureTask is called, so the view is read when fetch is called, not
     * later by the Future.
     */
    fun fetch(view: View): Future<TouchedView> = toFutureTask(describe(view)).let { task ->
        @Suppress("UNCHECKED_CAST")
        task as Future<TouchedView>
    }

    /**
     * Only the label is filled; iconName stays null.
     */
    private fun describe(view: View): TouchedView = TouchedView().apply {
        prominentLabel = when {
            view is TextView && hasText(view) -> truncateLabel(view.text.toString())
            hasContentDescription(view) -> truncateLabel(view.contentDescription.toString())
            else -> null
        }
    }

    companion object {
        private val instance = TouchedViewFetcher()

        @JvmStatic
        fun getInstance(): TouchedViewFetcher = instance
    }
}
