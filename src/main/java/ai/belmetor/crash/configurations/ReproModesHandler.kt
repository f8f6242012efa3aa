/*
 * Applies the crash repro mode from the runtime modes map. A mode above 0 turns on repro steps, a
 * mode above 1 also turns on screenshots, and a missing key changes nothing; for example, mode 1
 * gives steps on and screenshots off.
 */
package ai.belmetor.crash.configurations

import ai.belmetor.crash.di.CrashLocator
import ai.belmetor.library.visualusersteps.ReproRuntimeConfigurationsHandler

internal class ReproModesHandler : ReproRuntimeConfigurationsHandler {
    override fun handle(modesMap: Map<Int, Int>) {
        // Key 6 holds the crash repro mode
        val mode = modesMap[6] as Int? ?: return
        CrashLocator.getReproConfigurationsProvider().also { configurations ->
            configurations.isReproStepsEnabledSDK = mode > RUN_BUT_NO_STEPS_MODE
            configurations.setReproScreenShotsEnabledSDK(mode > RUN_BUT_NO_STEPS_STATRIC_SS_MODE)
        }
    }

    companion object {
        private const val RUN_BUT_NO_STEPS_MODE = 0
        private const val RUN_BUT_NO_STEPS_STATRIC_SS_MODE = 1
    }
}
