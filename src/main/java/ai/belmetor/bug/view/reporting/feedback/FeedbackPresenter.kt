package ai.belmetor.bug.view.reporting.feedback

import ai.belmetor.bug.userConsent.ConsentManager
import ai.belmetor.bug.view.reporting.BaseReportingPresenter

/**
 * Saves feedback, which is its message: an empty one is refused.
 */
internal class FeedbackPresenter(view: FeedbackView, consentManager: ConsentManager) :
    BaseReportingPresenter(view, consentManager) {
    override val bugType: String = "feedback"

    override val isCommentRequired: Boolean = true
}
