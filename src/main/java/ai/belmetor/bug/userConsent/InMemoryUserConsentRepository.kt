/*
 * Keeps consents in memory in an insertion-ordered map created on first use with the configured
 * maximum size. Adding stores a consent under its key, replaces any earlier consent with that key
 * and skips a null key.
 */
package ai.belmetor.bug.userConsent

import ai.belmetor.bug.configurations.ConfigurationsProvider
import ai.belmetor.library.util.collections.LimitedLinkedHashmap

import java.util.LinkedHashMap

internal class InMemoryUserConsentRepository(
    private val configurationsProvider: ConfigurationsProvider,
) : UserConsentRepository {

    @get:JvmName("consentsByKey")
    private val consents: LinkedHashMap<String, UserConsent> by lazy { LimitedLinkedHashmap(configurationsProvider.maxUserConsents()) }

    override fun add(userConsent: UserConsent) {
        consents.put(userConsent.key ?: return, userConsent)
    }

    /**
     * Returns the live map rather than a copy, so callers see later changes.
     */
    override fun getConsents() = consents

    override fun remove(key: String) {
        consents.remove(key)
    }
}
