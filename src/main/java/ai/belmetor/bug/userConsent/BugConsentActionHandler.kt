package ai.belmetor.bug.userConsent

import ai.belmetor.bug.model.Bug

/**
 * Applies the actions of the consents the user left unchecked to a report before it is sent.
 */
internal interface BugConsentActionHandler {
    fun applyActionTypes(bug: Bug)
}
