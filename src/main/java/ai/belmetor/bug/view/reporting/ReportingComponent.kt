package ai.belmetor.bug.view.reporting

import ai.belmetor.bug.userConsent.UserConsent

/**
 * What the report form asks of its presenter.
 */
interface ReportingComponent {
    fun getTitle(): String

    fun getCommentFieldHint(): String

    /** The consents the form lists; the form checks and unchecks these same items. */
    fun getUserConsents(): List<UserConsent>

    /** Whether every mandatory consent is checked, so the report may be sent. */
    fun canSend(): Boolean

    /** Saves the report with [message] and the [email] typed in the optional field, then closes the form. */
    fun onSendClicked(message: String, email: String)

    /** Keeps [message] on the report and lets the user capture another screen as its attachment. */
    fun onAddScreenshotClicked(message: String)

    fun onCloseClicked()
}
