package ai.belmetor.anr.configuration

import ai.belmetor.anr.di.AnrLocator
import ai.belmetor.commons.configurations.ConfigurationsCallback
import ai.belmetor.commons.logging.runOrReportError
import ai.belmetor.library.IssueType
import org.json.JSONObject

/**
 * Applies the ANR part of the fetched features ("crashes": "anr", "anr_v2", "early_anr"; a missing
 * key leaves its setting as it was) and the ANR repro mode.
 */
internal class AnrConfiguration : ConfigurationsCallback {
    override fun reset() {}

    override fun parseConfigurations(jsonString: String?) {
        runCatching {
            val crashes = jsonString?.let { JSONObject(it).optJSONObject("crashes") } ?: return
            val provider = AnrLocator.getConfigurationsProvider()
            if (crashes.has(KEY_ANR)) provider.setAnrReportingEnabled(crashes.getBoolean(KEY_ANR))
            if (crashes.has(KEY_ANR_V2)) provider.setEnabled(crashes.getBoolean(KEY_ANR_V2))
            if (crashes.has(KEY_EARLY_ANR)) (provider as? ReproConfiguration)?.earlyAnrEnabled = crashes.getBoolean(KEY_EARLY_ANR)
        }.runOrReportError("Error while parsing ANR configurations")
    }

    /**
     * Mode 1 keeps steps only, 2 or more steps and screenshots, 0 neither.
     */
    override fun handle(modesMap: Map<Int, Int>) {
        val mode = modesMap[IssueType.ANR] ?: return
        AnrLocator.getConfigurationsProvider().apply {
            isReproStepsEnabledSDK = mode > 0
            setReproScreenShotsEnabledSDK(mode > 1)
        }
    }

    private companion object {
        const val KEY_ANR = "anr"
        const val KEY_ANR_V2 = "anr_v2"
        const val KEY_EARLY_ANR = "early_anr"
    }
}
