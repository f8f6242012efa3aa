package ai.belmetor.bug.proactivereporting.ui

import ai.belmetor.library.core.ui.BaseContract
import android.content.Context

/**
 * The proactive-reporting dialog's screen.
 */
internal interface ProactiveReportingView : BaseContract.View<ProactiveReportingPresenter?> {
    /**
     * The screen itself, when it is a context.
     */
    val viewContext: Context?
        get() = this as? Context

    fun finishActivity()

    fun openBugReporting()
}
