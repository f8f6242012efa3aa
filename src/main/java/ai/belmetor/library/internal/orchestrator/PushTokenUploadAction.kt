/*
 * Uploads the stored push notification token when one is present, and tracks whether it has been
 * sent through a shared flag. The flag is cleared first, and the callback handed to the sender
 * sets it back to true.
 */
package ai.belmetor.library.internal.orchestrator

import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.settings.SettingsManager
import ai.belmetor.library.user.handlepushtoken.PushTokenSender

internal class PushTokenUploadAction : Action {
    private fun markPushTokenSent() {
        InstabugCore.setPushNotificationTokenSent(true)
    }

    override fun run() {
        // The flag is reset before the token check, so a missing or blank token leaves it false.
        InstabugCore.setPushNotificationTokenSent(false)
        val pushNotificationToken = SettingsManager.getPushNotificationToken()
        if (pushNotificationToken != null && !pushNotificationToken.isBlank()) {
            val pushTokenSender = PushTokenSender()
            pushTokenSender.sendPushToken(
                pushNotificationToken
            ) { this.markPushTokenSent() }
        }
    }
}
