/*
 * Checks and shortens a consent before it is stored. A null or blank key rejects the consent with
 * an error log. Otherwise the key and description are trimmed of surrounding whitespace and cut to
 * the configured maximum lengths, and a blank description becomes null. When the stored keys are
 * already at the configured maximum and the key is new, only a warning is logged, and the consent
 * is still returned to the caller.
 */
package ai.belmetor.bug.userConsent

import ai.belmetor.bug.configurations.ConfigurationsProvider
import ai.belmetor.library.util.BelmetorSDKLogger

internal class DefaultUserConsentValidator(
    private val configs: ConfigurationsProvider,
) : UserConsentValidator {
    /**
     * The missing-key log runs after the whole chain and fires only when the blank-key check made
     * the result null, since normalize, trimKey and trimDescription never return null.
     */
    override fun validate(
        consent: UserConsent,
        currentConsentKeys: Set<String?>,
    ): UserConsent? = consent
        .takeIf { !it.key.isNullOrBlank() }
        ?.let { normalize(it) }
        ?.let { trimKey(it) }
        ?.let { trimDescription(it) }
        ?.also { trimmedConsent -> reportDroppedConsent(currentConsentKeys, trimmedConsent) }
        .also { logMissingKey(it) }

    private fun reportDroppedConsent(
        currentConsentKeys: Set<String?>,
        trimmedConsent: UserConsent,
    ) {
        if (!hasCapacity(currentConsentKeys, trimmedConsent)) {
            logWarning(
                String.format(
                    "{BugReporting.addUserConsent} User consent with key \"%s\" was dropped as max allowed user consents reached. Please note that you can add up to %s user consents.",
                    currentConsentKeys.first(),
                    configs.maxUserConsents(),
                ),
            )
        }
    }

    private fun logMissingKey(trimmedConsent: UserConsent?) {
        trimmedConsent ?: run {
            BelmetorSDKLogger.e(
                "BELMETOR-BR",
                "{BugReporting.addUserConsent} User consent wasn’t added. key can't be null or empty.",
            )
        }
    }

    /**
     * There is room when fewer keys are stored than the maximum, or when the key is already stored
     * and only replaces its entry: with a maximum of 3 and keys {a, b, c}, key "b" passes and "d"
     * does not.
     */
    private fun hasCapacity(
        currentConsentKeys: Set<String?>,
        trimmedConsent: UserConsent,
    ) = currentConsentKeys.size < configs.maxUserConsents() || currentConsentKeys.contains(trimmedConsent.key)

    private fun logWarning(message: String) {
        BelmetorSDKLogger.w("BELMETOR-BR", message)
    }

    private fun normalize(consent: UserConsent): UserConsent {
        val trimmedKey = consent.key?.trim()
        val trimmedDescription = consent.description?.trim()
        // Keep the same instance when nothing had to be trimmed
        return consent.takeIf { it.key == trimmedKey && it.description == trimmedDescription }
            ?: consent.copy(
                key = trimmedKey,
                description = trimmedDescription,
            )
    }

    /**
     * Keeps the first userConsentKeyMaxLength characters, so a 12-character key with a maximum of
     * 10 keeps characters 0 to 9; a key within the limit returns the same instance.
     */
    private fun trimKey(consent: UserConsent): UserConsent =
        consent.key
            ?.takeIf { it.length > configs.userConsentKeyMaxLength() }
            ?.also {
                logWarning(
                    "{BugReporting.addUserConsent} User consent key exceeded the maximum character limit (${configs.userConsentKeyMaxLength()}) so it will be trimmed.",
                )
            }?.substring(0, configs.userConsentKeyMaxLength())
            ?.let { trimmedKey -> consent.copy(key = trimmedKey) }
            ?: consent

    /**
     * After normalize, a blank description can only be empty, and it is stored as null rather than
     * as an empty string.
     */
    private fun trimDescription(consent: UserConsent): UserConsent =
        consent.description?.let { description ->
            if (description.isBlank()) consent.copy(description = null)
            else if (description.length > configs.userConsentDescriptionMaxLength()) {
                logWarning(
                    "{BugReporting.addUserConsent} User consent description exceeded the maximum character limit (${configs.userConsentDescriptionMaxLength()}) so it will be trimmed.",
                )
                val trimmedDescription = description.substring(0, configs.userConsentDescriptionMaxLength())
                consent.copy(description = trimmedDescription)
            } else {
                consent
            }
        } ?: consent
}
