package ai.belmetor.library.visualusersteps

/**
 * The repro steps and repro screenshots switches of one report type: what the backend allows,
 * what the host enabled, and the id the capture gates count it under.
 */
interface ReproConfigurationsProvider {
    val reproProxyAuthId: Int
    var isReproStepsEnabledSDK: Boolean
    val isReproStepsEnabled: Boolean
    var isReproScreenshotsAvailable: Boolean
    val isReproScreenShotsEnabledSDK: Boolean
    val isReproScreenshotsEnabled: Boolean

    fun setReproScreenShotsEnabledSDK(enabled: Boolean)
}
