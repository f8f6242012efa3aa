package ai.belmetor.library.visualusersteps

import ai.belmetor.library.util.StringUtility
import android.view.View
import android.widget.TextView
import java.util.concurrent.FutureTask

/*
 * Helpers for creating labels for views:
 * - Checking if a view has a content description.
 * - Checking if a view has text.
 * - Wrapping a view in an already completed FutureTask.
 * - Truncating view content for use in labels.
 */

private fun hasContentDescriptionText(view: View): Boolean {
    // A null or whitespace-only description counts as absent.
    return !view.contentDescription.isNullOrBlank()
}

/**
 * Checks if the given view has a content description.
 *
 * @param view The view to check.
 * @return `true` if the view has a content description, `false` otherwise.
 */
fun hasContentDescription(view: View): Boolean {
    return hasContentDescriptionText(view)
}

private fun hasTextContent(textView: TextView?): Boolean {
    // A null TextView, null text, or blank text all give false.
    return !textView?.text.isNullOrBlank()
}

/**
 * Checks if the given view has text.
 *
 * @param textView The view to check.
 * @return `true` if the view has text, `false` otherwise.
 */
fun hasText(textView: TextView?): Boolean {
    return hasTextContent(textView)
}

/**
 * The task runs on the calling thread before returning, so get() yields the view immediately
 * without blocking.
 */
private fun wrapInFutureTask(touchedView: TouchedView): FutureTask<TouchedView?> {
    val futureTask = FutureTask<TouchedView?> { getTouchedView(touchedView) }
    futureTask.run()
    return futureTask
}

/**
 * Wraps the given view in a FutureTask that has already been run.
 *
 * @param touchedView The view to wrap.
 * @return A completed FutureTask holding the view.
 */
fun toFutureTask(touchedView: TouchedView): FutureTask<TouchedView?> {
    return wrapInFutureTask(touchedView)
}

private fun truncateLabelInternal(label: String): String {
    // Same 500-character cap as the visible-text summary.
    val maxLength = 500
    return StringUtility.trimString(label, maxLength)
}

/**
 * Truncates the given label to a maximum length.
 *
 * @param label The label to truncate.
 * @return The truncated label.
 */
fun truncateLabel(label: String): String {
    return truncateLabelInternal(label)
}

private fun getTouchedView(touchedView: TouchedView): TouchedView {
    return touchedView
}
