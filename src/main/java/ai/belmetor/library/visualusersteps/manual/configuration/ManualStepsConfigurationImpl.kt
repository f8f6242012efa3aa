/*
 * Exposes the manual-steps enabled toggle as a property delegated to corePref under a fixed key,
 * defaulting to false.
 */
package ai.belmetor.library.visualusersteps.manual.configuration

import ai.belmetor.library.internal.sharedpreferences.corePref

class ManualStepsConfigurationImpl : VisualUserStepsToggle {
    private val enabledPref = corePref(enabledPrefKey, false)

    override var enabled: Boolean by enabledPref

    companion object {
        private const val enabledPrefKey = "key_manual_user_steps_enabled"
    }
}
