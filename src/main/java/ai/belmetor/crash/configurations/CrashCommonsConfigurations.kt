package ai.belmetor.crash.configurations

import ai.belmetor.commons.configurations.ConfigurationsCallback
import ai.belmetor.commons.configurations.RemoteConfigurationsHandler
import ai.belmetor.commons.di.CommonsLocator
import ai.belmetor.crash.configurations.utilities.IgnoredNonFatalsParser
import ai.belmetor.crash.di.CrashLocator

/**
 * Applies the crash part of the fetched features: the ignored non-fatals and the repro screenshots
 * availability; repro modes go to the crash repro handler.
 */
internal class CrashCommonsConfigurations : ConfigurationsCallback {
    private val remoteHandler by lazy {
        RemoteConfigurationsHandler(CommonsLocator.getConfigurationsProvider(), CrashLocator.getFeatureConfig())
    }

    override fun reset() {
        remoteHandler.reset()
    }

    override fun parseConfigurations(jsonString: String?) {
        if (jsonString == null) return
        IgnoredNonFatalsParser.parseIgnoredNonFatals(jsonString)?.let {
            CrashLocator.getConfigurations().setExcludedList(it)
        }
        remoteHandler.parseConfigurations(jsonString)
    }

    override fun handle(modesMap: Map<Int, Int>) {
        remoteHandler.handle(modesMap)
    }
}
