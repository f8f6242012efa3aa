package ai.belmetor.bug.configurations

import ai.belmetor.library.visualusersteps.ReproConfigurationsProvider

/**
 * Bug reporting's configuration: its repro settings and the limits on user consents.
 */
interface ConfigurationsProvider : ReproConfigurationsProvider {
    fun isUserConsentAvailable(): Boolean

    fun maxUserConsents(): Int

    fun userConsentKeyMaxLength(): Int

    fun userConsentDescriptionMaxLength(): Int
}
