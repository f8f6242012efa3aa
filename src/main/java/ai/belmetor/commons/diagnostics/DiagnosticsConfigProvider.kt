package ai.belmetor.commons.diagnostics

import ai.belmetor.commons.preferences.PreferenceDelegateFactory
import ai.belmetor.commons.preferences.PreferenceSpec

/**
 * Whether crash diagnostics events are reported, kept under DiagnosticsConfig's key.
 */
internal class DiagnosticsConfigProvider {
    var isEnabled: Boolean by PreferenceDelegateFactory(
        DiagnosticsConfig.INSTANCE.crashDiagnosticsAvailable.let {
            PreferenceSpec(it.first as String, it.second as Boolean)
        }
    )
}
