/*
 * Combines server-sent availability flags, stored through corePref, with runtime flags held in
 * memory, and answers whether WebView, user-steps and network-log monitoring should run. Each
 * monitoring answer needs both an availability flag and a runtime flag to be true. handleUrl
 * updates only the availability flags, and the runtime flags change only through their setters.
 */
package ai.belmetor.library.webview.configurations

import ai.belmetor.library.internal.sharedpreferences.corePref
import ai.belmetor.library.util.extenstions.runOrLogAndReport
import ai.belmetor.library.webview.WebViewFeatureFlags
import org.json.JSONObject

/**
 * Holds the WebView feature availability received from the server
 * together with the monitoring flags set at runtime.
 */
internal class WebViewConfigurations :
    WebViewConfigurationsSource, WebViewUrlHandler {

    // Feature availability from server
    var webViewsAvailable: Boolean by corePref(WebViewFeatureFlags.WEBVIEW_ENABLED_PREF)
        private set
    var userStepsAvailable: Boolean by corePref(WebViewFeatureFlags.USER_STEPS_PREF)
        private set
    var networkLogAvailable: Boolean by corePref(WebViewFeatureFlags.NETWORK_LOG_PREF)
        private set

    // Flag set via setWebViewsEnabled; gates network log monitoring
    private var webViewsEnabled: Boolean = false

    // Flag set via setUserStepsEnabled; gates user steps monitoring
    private var userStepsEnabled: Boolean = false

    // Initially true so monitoring starts right away; changed via setMonitoringEnabled.
    private var monitoringEnabled: Boolean = true

    /**
     * Covers only the master switch. The per-feature checks below do not include
     * webViewsAvailable, so callers test this property first.
     */
    override val webViewMonitoringEnabled: Boolean
        get() = webViewsAvailable && isMonitoringFlagEnabled()

    override fun isUserStepsMonitoringEnabled(): Boolean {
        return isUserStepsEnabled() && userStepsAvailable
    }

    override fun isNetworkLogMonitoringEnabled(): Boolean {
        return isWebViewsEnabled() && networkLogAvailable
    }

    override fun setUserStepsEnabled(enabled: Boolean) {
        userStepsEnabled = enabled
    }

    override fun setWebViewsEnabled(enabled: Boolean) {
        webViewsEnabled = enabled
    }

    override fun setMonitoringEnabled(enabled: Boolean) {
        monitoringEnabled = enabled
    }

    fun isUserStepsEnabled(): Boolean = userStepsEnabled

    fun isWebViewsEnabled(): Boolean = webViewsEnabled

    fun isMonitoringFlagEnabled(): Boolean = monitoringEnabled

    /**
     * Runs when the webviews object is missing or parsing fails, so an absent or broken config
     * leaves every feature available.
     */
    private fun resetAvailability() {
        webViewsAvailable = true
        userStepsAvailable = true
        networkLogAvailable = true
    }

    /**
     * Example: {"webviews":{"enabled":false}} sets webViewsAvailable to false and the other two to
     * true, so webViewMonitoringEnabled turns false. An input of {} resets all three to true.
     */
    override fun handleUrl(newConfig: String) {
        runCatching {
            val webViewConfig = JSONObject(newConfig).optJSONObject("webviews")
            webViewConfig?.let { applyWebViewsFlags(it) }
                ?: resetAvailability()
        }.onFailure {
            resetAvailability()
        }.runOrLogAndReport("Something Went Wrong While Handling WebViews Configurations Change")
    }

    private fun applyWebViewsFlags(webViewsFlags: JSONObject) {
        // Each key missing from the object defaults to true, so only an explicit false switches a
        // feature off.
        webViewsAvailable = webViewsFlags.optBoolean("enabled", true)
        userStepsAvailable = webViewsFlags.optBoolean("usersteps", true)
        networkLogAvailable = webViewsFlags.optBoolean("network_logs", true)
    }
}
