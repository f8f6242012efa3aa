package ai.belmetor.library.coreSDKChecks

import ai.belmetor.library.core.eventbus.coreeventbus.IBGCoreEventPublisher
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import ai.belmetor.library.settings.SettingsManager

/**
 * Saves the device's OS version code and posts OSVersionChanged when it differs from the one saved
 * by the previous run; a first run with none saved posts nothing.
 */
internal class BuildChecker(private val settingsManager: SettingsManager?) {
    fun check(code: Int) {
        settingsManager?.run {
            if (lastOsVersion != -1 && lastOsVersion != code) {
                IBGCoreEventPublisher.post(IBGSdkCoreEvent.OSVersionChanged)
            }
            lastOsVersion = code
        }
    }
}
