/*
 * Compares the stored app token with the current one, seeding it on first run and posting an
 * app-token-changed event when the two differ.
 */
package ai.belmetor.library.coreSDKChecks

import ai.belmetor.library.core.eventbus.coreeventbus.IBGCoreEventPublisher
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import ai.belmetor.library.settings.SettingsManager

internal class AppTokenChecker(private val settingsManager: SettingsManager?) {
    private fun updateAppToken() {
        settingsManager?.run {
            savedAppToken = appToken
        }
        IBGCoreEventPublisher.post(IBGSdkCoreEvent.AppTokenChanged)
    }

    fun checkAppToken() {
        settingsManager?.let {
            val lastAppToken: String? = it.savedAppToken?.takeIf { token -> !token.isBlank() }
            // A null or blank saved token counts as a first run, so it is seeded without posting
            // any event.
            if (lastAppToken == null) {
                it.savedAppToken = it.appToken
            } else if (it.savedAppToken != it.appToken) {
                updateAppToken()
            }
        }
    }
}
