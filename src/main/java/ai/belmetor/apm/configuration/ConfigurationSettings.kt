package ai.belmetor.apm.configuration

import org.json.JSONObject

/**
 * Applies the account's APM configuration.
 */
interface ConfigurationSettings {
    /**
     * Sets what the "apm" object allows; a null object takes every APM feature away.
     */
    fun applyConfiguration(apmConfiguration: JSONObject?)
}
