/*
 * Holds the ANR module's shared configuration objects and builds collaborators from them. Both
 * configuration objects are created lazily on first access and then reused, so every getter and
 * each early ANR syncer see the same instances.
 */
package ai.belmetor.anr.di

import ai.belmetor.anr.configuration.AnrConfiguration
import ai.belmetor.anr.configuration.AnrConfigurations
import ai.belmetor.anr.configuration.ReproConfiguration
import ai.belmetor.anr.early_anr.EarlyAnrListener
import ai.belmetor.anr.early_anr.EarlyAnrSyncer
import ai.belmetor.commons.DefaultExitInfoExtractor
import ai.belmetor.commons.DetectorsListenersRegistry
import ai.belmetor.commons.configurations.ConfigurationsCallback
import ai.belmetor.commons.di.CommonsLocator
import ai.belmetor.library.SpansCacheDirectory
import ai.belmetor.library.visualusersteps.ReproConfigurationsProvider

internal object AnrLocator {
    /**
     * Typed only as ConfigurationsCallback, so callers of getConfigurations see none of
     * AnrConfiguration's other members.
     */
    private val configurationsInstance: ConfigurationsCallback by lazy { AnrConfiguration() }
    private val configurationsProviderInstance: AnrConfigurations by lazy { ReproConfiguration() }

    fun getConfigurations() = configurationsInstance

    @JvmStatic
    fun getConfigurationsProvider() = configurationsProviderInstance

    @JvmStatic
    fun getDetectorsListenersRegistry(): DetectorsListenersRegistry =
        CommonsLocator.getDetectorsListenersRegistry()

    /**
     * Returns a new syncer on every call, each wired to the single lazily created configurations
     * provider.
     */
    fun createEarlyAnrSyncer(): EarlyAnrListener {
        return EarlyAnrSyncer(
            getConfigurationsProvider(),
            DefaultExitInfoExtractor(),
        )
    }

    /**
     * Returns the same object as getConfigurationsProvider, exposed under the
     * ReproConfigurationsProvider type.
     */
    @JvmStatic
    fun getReproConfigurationsProvider(): ReproConfigurationsProvider =
        getConfigurationsProvider()

    @JvmStatic
    fun getReproScreenshotsCacheDir(): SpansCacheDirectory = CommonsLocator.getReproScreenshotsCacheDir()
}
