/*
 * Adds and reads user consents under one lock, and only while the configuration reports the
 * feature as available. A new consent is passed to the validator together with the keys already
 * stored. A non-null result first replaces any stored consent with the same action type and is
 * then stored under its own key. Reads return copies of the stored consents, or null when the
 * feature is unavailable.
 */
package ai.belmetor.bug.userConsent

import ai.belmetor.bug.configurations.ConfigurationsProvider
import ai.belmetor.library.util.BelmetorSDKLogger

internal class DefaultUserConsentManager(
    private val repository: UserConsentRepository,
    private val userConsentValidator: UserConsentValidator,
    private val configurationsProvider: ConfigurationsProvider,
) : ConsentManager {

    override fun add(
        key: String?,
        description: String?,
        isMandatory: Boolean,
        isChecked: Boolean,
        actionType: String?,
    ) {
        synchronized(this) {
            if (!configurationsProvider.isUserConsentAvailable()) {
                BelmetorSDKLogger.e(
                    "BELMETOR-BR",
                    "{BugReporting.addUserConsent} User consent wasn’t added as the feature seems to be disabled for your Belmetor company account. Please contact support for more information.",
                )
                return
            }

            val validatedConsent =
                UserConsent(
                    key = key,
                    description = description,
                    isMandatory = isMandatory,
                    isChecked = isChecked,
                    actionType = actionType,
                ).let {
                    userConsentValidator.validate(
                        it,
                        repository.getConsents().keys,
                    )
                }

            // Removing first keeps one consent per non-null action type: adding key "b" with
            // drop_logs after key "a" with drop_logs leaves only "b"; a null actionType matches
            // nothing and removes nothing.
            validatedConsent?.let {
                removeByActionType(actionType)
                repository.add(it)
            }
        }
    }

    override fun getUserConsents() = synchronized(this) {
        val consents =
            repository
                .getConsents()
                .takeIf { configurationsProvider.isUserConsentAvailable() }
                ?.values
                ?.map { it.copy() } // safe copy

        consents?.toList() // read-only copy of the list
    }

    /**
     * Gives the key of the first stored consent in map order whose actionType equals the given
     * one, or null for a null type or no match.
     */
    private fun findKeyByActionType(actionType: String?): String? = actionType?.let {
        repository
            .getConsents()
            .filterValues { it.actionType == actionType }
            .takeIf { it.isNotEmpty() }
            ?.run { keys.first() }
    }

    private fun removeByActionType(actionType: String?) {
        findKeyByActionType(actionType)?.let { repository.remove(it) }
    }
}
