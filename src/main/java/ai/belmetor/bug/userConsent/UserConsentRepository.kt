package ai.belmetor.bug.userConsent

/**
 * Where the consents are kept, by key, in the order they were added.
 */
internal interface UserConsentRepository {
    fun add(userConsent: UserConsent)

    fun getConsents(): LinkedHashMap<String, UserConsent>

    fun remove(key: String)
}
