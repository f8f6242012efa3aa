/*
 * Runs the token, build and SDK-version checks in that order against one shared settings manager;
 * each checker is built lazily on first use.
 */
package ai.belmetor.library.coreSDKChecks

import ai.belmetor.library.settings.SettingsManager

internal class CoreSdkChecks(
    private val settingsManager: SettingsManager? = SettingsManager.getInstance(),
) {
    private val tokenChecker: AppTokenChecker by lazy { AppTokenChecker(settingsManager) }
    private val buildChecker: BuildChecker by lazy { BuildChecker(settingsManager) }
    private val versionChecker: SdkVersionChecker by lazy { SdkVersionChecker(settingsManager) }

    /**
     * Every call re-runs all three checks.
     */
    fun checkSdk(code: Int, sdkVersion: String) {
        tokenChecker.checkAppToken()
        buildChecker.check(code)
        versionChecker.checkVersion(sdkVersion)
    }
}
