package ai.belmetor.bug.view.reporting

import ai.belmetor.bug.R
import ai.belmetor.bug.di.ServiceLocator
import ai.belmetor.bug.view.reporting.askquestion.AskQuestionView
import ai.belmetor.bug.view.reporting.bugreporting.BugReportingView
import ai.belmetor.bug.view.reporting.feedback.FeedbackView
import android.os.Bundle

/**
 * The form of one report type, "bug", "feedback" or "ask a question" (the "bug_type" argument):
 * its header and hint, and the presenter the factory gives that type's view.
 */
internal class ReportingFormFragment : ReportingFragment() {
    private val type: String get() = arguments?.getString(KEY_TYPE) ?: TYPE_BUG

    /** This form as the view of its type; held here, as the presenter holds it weakly. */
    private val typedView: ReportingView by lazy {
        when (type) {
            TYPE_FEEDBACK -> object : FeedbackView, ReportingView by this@ReportingFormFragment {}
            TYPE_QUESTION -> object : AskQuestionView, ReportingView by this@ReportingFormFragment {}
            else -> object : BugReportingView, ReportingView by this@ReportingFormFragment {}
        }
    }

    override fun createPresenter(): ReportingComponent = ServiceLocator.provideReportingComponent(typedView)

    override fun getHeader(): String = getLocalizedString(
        when (type) {
            TYPE_FEEDBACK -> R.string.ibg_report_feedback_header
            TYPE_QUESTION -> R.string.ibg_report_question_header
            else -> R.string.ibg_report_bug_header
        },
    )

    override fun getHint(): String = getLocalizedString(
        when (type) {
            TYPE_FEEDBACK -> R.string.ibg_report_feedback_hint
            TYPE_QUESTION -> R.string.ibg_report_question_hint
            else -> R.string.ibg_report_bug_hint
        },
    )

    companion object {
        private const val KEY_TYPE = "bug_type"
        const val TYPE_BUG = "bug"
        const val TYPE_FEEDBACK = "feedback"
        const val TYPE_QUESTION = "ask a question"

        @JvmStatic
        fun newInstance(type: String?, bugMessage: String?): ReportingFormFragment = ReportingFormFragment().apply {
            arguments = Bundle().apply {
                putString(KEY_TYPE, type)
                putString("bug_message", bugMessage)
            }
        }
    }
}
