package ai.belmetor.bug.view.reporting.askquestion

import ai.belmetor.bug.userConsent.ConsentManager
import ai.belmetor.bug.view.reporting.BaseReportingPresenter

/**
 * Saves a question, which is its message: an empty one is refused.
 */
internal class AskQuestionPresenter(view: AskQuestionView, consentManager: ConsentManager) :
    BaseReportingPresenter(view, consentManager) {
    override val bugType: String = "ask a question"

    override val isCommentRequired: Boolean = true
}
