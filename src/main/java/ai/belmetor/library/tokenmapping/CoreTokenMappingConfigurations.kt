/*
 * Stores token-mapping state in persisted core preferences and chooses which app token callers
 * should use, preferring a mapped token over the settings token.
 */
package ai.belmetor.library.tokenmapping

import ai.belmetor.library.internal.sharedpreferences.corePref
import ai.belmetor.library.settings.SettingsManager

object CoreTokenMappingConfigurations : TokenMappingConfigurations {
    override var isTokenMappingEnabled: Boolean by corePref("ib_is_token_mapping_enabled", false)
    /**
     * An empty string means no mapping, and the check below treats empty and null alike.
     */
    override var mappedAppToken: String? by corePref("ib_mapped_app_token", "")

    override fun getAvailableAppToken(): String? {
        // The mapped token wins only when mapping is enabled and the token is non-empty.
        if (isTokenMappingEnabled && !mappedAppToken.isNullOrEmpty()) {
            return mappedAppToken ?: SettingsManager.getInstance().getAppToken()
        }
        return SettingsManager.getInstance().getAppToken()
    }
}
