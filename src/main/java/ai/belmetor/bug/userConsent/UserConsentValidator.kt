package ai.belmetor.bug.userConsent

/**
 * Checks and trims a consent before it is kept; null when it can't be kept.
 */
internal interface UserConsentValidator {
    fun validate(consent: UserConsent, currentConsentKeys: Set<String?>): UserConsent?
}
