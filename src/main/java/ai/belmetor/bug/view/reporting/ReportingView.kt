package ai.belmetor.bug.view.reporting

import android.content.Context

/**
 * The report form as its presenter sees it: the texts of its type, and what it shows back.
 */
interface ReportingView {
    fun getHeader(): String

    fun getHint(): String

    /** The context the form runs in; null once it is gone. */
    fun getViewContext(): Context?

    /** Refuses an empty message where the form requires one, saying so on the comment field. */
    fun showEmptyCommentError()

    fun finishActivity()
}
