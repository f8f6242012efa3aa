package ai.belmetor.library.coreSDKChecks

import ai.belmetor.library.core.eventbus.coreeventbus.IBGCoreEventPublisher
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import ai.belmetor.library.settings.SettingsManager

/**
 * this class main responsibility is to save the current sdk version in the SettingsManager and
 * post SdkVersionChanged when the input SDK version differs from the saved one in the settings Manager
 */
internal class SdkVersionChecker(private val settingsManager: SettingsManager?) {
    fun checkVersion(inputSdkVersion: String) {
        // SdkVersionChanged is posted only when a previous version exists and differs, so on a
        // first run with none recorded nothing is posted.
        settingsManager?.run {
            // get previous sdk version
            if (lastSDKVersion != null && lastSDKVersion != inputSdkVersion) {
                IBGCoreEventPublisher.post(IBGSdkCoreEvent.SdkVersionChanged)
            }
            currentSDKVersion = inputSdkVersion
        }
    }
}
