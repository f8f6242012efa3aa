/*
 * Defines the string keys used to ask whether an APM feature is available, with a source-only
 * StringDef annotation so lint can restrict annotated parameters to these values.
 * FeatureAvailabilityChecker switches on these exact strings, and any string not listed evaluates
 * to false there.
 */
package ai.belmetor.apm.configuration.cp

import androidx.annotation.StringDef

@Retention(AnnotationRetention.SOURCE)
@StringDef(
    APMFeature.APM,
    APMFeature.NETWORK_INTERCEPTION_ENABLED,
    APMFeature.CP_NATIVE_INTERCEPTION_ENABLED,
    APMFeature.UI_TRACE,
    APMFeature.SCREEN_LOADING,
    APMFeature.SCREEN_RENDERING,
    APMFeature.APM_NETWORK_PLUGIN_INSTALLED,
    APMFeature.CUSTOM_SPANS,
    APMFeature.END_SCREEN_LOADING,
)
annotation class APMFeature {
    companion object {
        /**
         * Matching is by exact string equality, so changing a value changes which callers match
         * it.
         */
        const val APM = "apm"
        const val NETWORK_INTERCEPTION_ENABLED = "network_interception_enabled"
        const val CP_NATIVE_INTERCEPTION_ENABLED = "cp_native_interception_enabled"
        const val UI_TRACE = "ui_trace"
        const val SCREEN_LOADING = "screen_loading"
        const val SCREEN_RENDERING = "screen_rendering"

        // This actually means the plugin is installed and enabled.
        const val APM_NETWORK_PLUGIN_INSTALLED = "network_plugin_installed"

        // Custom Spans feature
        const val CUSTOM_SPANS = "custom_spans"

        // End screen loading
        const val END_SCREEN_LOADING = "end_screen_loading"
    }
}
