package ai.belmetor.bug.configurations

import ai.belmetor.library.IssueType
import ai.belmetor.library.core.InstabugCore
import org.json.JSONObject

/**
 * Bug reporting's configuration, kept up to date from the features response ("bugs" object) and
 * the host's repro modes (the entry for bugs).
 */
class BugReportingConfigurations : ConfigurationsProvider {
    override val reproProxyAuthId: Int = IssueType.Bug

    @Volatile
    override var isReproStepsEnabledSDK: Boolean = true

    @Volatile
    override var isReproScreenShotsEnabledSDK: Boolean = true
        private set

    @Volatile
    override var isReproScreenshotsAvailable: Boolean = true

    @Volatile
    private var userConsentAvailable = true

    override fun setReproScreenShotsEnabledSDK(enabled: Boolean) {
        isReproScreenShotsEnabledSDK = enabled
    }

    override val isReproStepsEnabled: Boolean
        get() = isReproStepsEnabledSDK && InstabugCore.isFeatureEnabled(FEATURE_BUG_REPORTING)

    override val isReproScreenshotsEnabled: Boolean
        get() = isReproScreenShotsEnabledSDK && isReproScreenshotsAvailable && isReproStepsEnabled

    override fun isUserConsentAvailable(): Boolean = userConsentAvailable

    override fun maxUserConsents(): Int = MAX_USER_CONSENTS

    override fun userConsentKeyMaxLength(): Int = USER_CONSENT_KEY_MAX_LENGTH

    override fun userConsentDescriptionMaxLength(): Int = USER_CONSENT_DESCRIPTION_MAX_LENGTH

    /**
     * Reads the "bugs" object of the features response; a missing value keeps its default.
     */
    fun updateConfigurations(response: String?) {
        val bugs = response?.let { runCatching { JSONObject(it).optJSONObject("bugs") }.getOrNull() } ?: return
        isReproScreenshotsAvailable = bugs.optBoolean("rsa", true)
        userConsentAvailable = bugs.optBoolean("user_consent", true)
    }

    /**
     * The host's repro mode for bugs: 0 or less turns steps and screenshots off, 1 keeps steps
     * only, 2 or more keeps both.
     */
    fun handle(modesMap: Map<*, *>) {
        val mode = modesMap[IssueType.Bug] as? Int ?: return
        isReproStepsEnabledSDK = mode > 0
        setReproScreenShotsEnabledSDK(mode > 1)
    }

    private companion object {
        const val FEATURE_BUG_REPORTING = "BUG_REPORTING"
        const val MAX_USER_CONSENTS = 100
        const val USER_CONSENT_KEY_MAX_LENGTH = 100
        const val USER_CONSENT_DESCRIPTION_MAX_LENGTH = 1000
    }
}
