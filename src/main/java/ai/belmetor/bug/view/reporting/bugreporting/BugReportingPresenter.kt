package ai.belmetor.bug.view.reporting.bugreporting

import ai.belmetor.bug.userConsent.ConsentManager
import ai.belmetor.bug.view.reporting.BaseReportingPresenter

/**
 * Saves a bug report; its message may stay empty, the state and attachments say the rest.
 */
internal class BugReportingPresenter(view: BugReportingView, consentManager: ConsentManager) :
    BaseReportingPresenter(view, consentManager)
