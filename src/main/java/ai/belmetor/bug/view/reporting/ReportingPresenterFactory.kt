/*
 * Picks the presenter for a reporting screen by the concrete type of its view and gives every
 * presenter the same ConsentManager. A view that matches none of the four checked types gets null,
 * so callers must handle a missing presenter.
 */
package ai.belmetor.bug.view.reporting

import ai.belmetor.bug.userConsent.ConsentManager
import ai.belmetor.bug.view.reporting.askquestion.AskQuestionPresenter
import ai.belmetor.bug.view.reporting.askquestion.AskQuestionView
import ai.belmetor.bug.view.reporting.bugreporting.BugReportingPresenter
import ai.belmetor.bug.view.reporting.bugreporting.BugReportingView
import ai.belmetor.bug.view.reporting.feedback.FeedbackPresenter
import ai.belmetor.bug.view.reporting.feedback.FeedbackView
import ai.belmetor.bug.view.reporting.frustratingexperience.FrustratingExperienceFragment
import ai.belmetor.bug.view.reporting.frustratingexperience.FrustratingExperiencePresenter

class ReportingPresenterFactory(
    private val manager: ConsentManager,
) : PresenterFactory {
    /**
     * If a view implements more than one of these types, the first matching branch wins, so the
     * order of the branches decides the result.
     */
    override fun createPresenter(view: ReportingView): BaseReportingPresenter? =
        when (view) {
            is AskQuestionView -> AskQuestionPresenter(view, manager)
            is BugReportingView -> BugReportingPresenter(view, manager)
            is FeedbackView -> FeedbackPresenter(view, manager)
            is FrustratingExperienceFragment -> FrustratingExperiencePresenter(view, manager)
            else -> null
        }
}
