package ai.belmetor.bug.userConsent

/**
 * The host's user consents, shown on the report form.
 */
interface ConsentManager {
    fun add(key: String?, description: String?, isMandatory: Boolean, isChecked: Boolean, actionType: String?)

    fun getUserConsents(): List<UserConsent>?
}
