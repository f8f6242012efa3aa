/*
 * Serves as the crash module's service locator, giving shared objects to Kotlin callers and,
 * through @JvmStatic, to Java callers. The configuration store, the non-fatals configuration, the
 * feature handler and the detector list are each built on first request and reused after that.
 * Three getters only forward to CommonsLocator, and two factory methods create a fresh object on
 * every call. The lazy holders use Kotlin's default synchronized lazy, so concurrent first calls
 * still produce a single instance.
 */
package ai.belmetor.crash.di

import ai.belmetor.anr.AnrPluginDelegate
import ai.belmetor.bganr.BgAnrPlugin
import ai.belmetor.commons.DetectorsListenersRegistry
import ai.belmetor.commons.PluginLifecycle
import ai.belmetor.commons.configurations.ConfigurationsCallback
import ai.belmetor.commons.diagnostics.DiagnosticsPlugin
import ai.belmetor.commons.di.CommonsLocator
import ai.belmetor.crash.CrashPlugin
import ai.belmetor.crash.cache.limiter.CrashMessageLimiter
import ai.belmetor.crash.cache.limiter.CrashMessageLimiterFactory
import ai.belmetor.crash.configurations.CrashCommonsConfigurations
import ai.belmetor.crash.configurations.CrashConfigurations
import ai.belmetor.crash.configurations.CrashSettingsStore
import ai.belmetor.crash.configurations.ReproConfigurations2
import ai.belmetor.crash.configurations.ReproConfigurationsImpl
import ai.belmetor.crash.configurations.ReproModesHandler
import ai.belmetor.crash.nonFatals.ignorenonfatalsvalidation.NonFatalRuleFilter
import ai.belmetor.crash.nonFatals.ignorenonfatalsvalidation.NonFatalRuleMatcher
import ai.belmetor.crash.network.CrashNetworkManager
import ai.belmetor.crash.network.CrashReportSenderImpl
import ai.belmetor.crash.settings.CrashSettings
import ai.belmetor.early_crash.EarlyCrashManager
import ai.belmetor.fatalhangs.FatalHangsPlugin
import ai.belmetor.library.Belmetor
import ai.belmetor.library.SpansCacheDirectory
import ai.belmetor.library.util.threading.PoolProvider
import ai.belmetor.library.visualusersteps.ReproConfigurationsProvider
import ai.belmetor.terminations.TerminationsPlugin
import android.content.Context

internal object CrashLocator {
    /**
     * Built once, on the first getDetectors call. The seven plugins keep this order, and the same
     * instances are returned on every later call.
     */
    private val detectorsLazy = lazy {
        listOf<PluginLifecycle>(
            CrashPlugin(),
            EarlyCrashManager(),
            AnrPluginDelegate(),
            FatalHangsPlugin(),
            TerminationsPlugin(),
            BgAnrPlugin(),
            DiagnosticsPlugin(),
        )
    }

    private val configurationsLazy = lazy { CrashSettingsStore() }

    private val nonFatalsConfigLazy = lazy { ReproConfigurationsImpl() }

    private val featureConfigLazy = lazy { ReproModesHandler() }

    /**
     * Unlike the lazy holders, this is created eagerly when CrashLocator is first initialized.
     */
    @JvmStatic
    val ignoredNonFatalsValidator: NonFatalRuleMatcher = NonFatalRuleFilter.create()

    @JvmStatic
    fun createCommonsConfigurations(): ConfigurationsCallback {
        // Returns a new instance on every call, and nothing is cached.
        return CrashCommonsConfigurations()
    }

    @JvmStatic
    fun getConfigurations(): CrashConfigurations {
        return configurationsLazy.value
    }

    @JvmStatic
    val detectorsRegistry: DetectorsListenersRegistry
        get() = CommonsLocator.getDetectorsListenersRegistry()

    @JvmStatic
    val cacheLimiter: CrashMessageLimiter
        get() = CrashMessageLimiterFactory.createLimiter(getConfigurations().isANRsEnabled)

    @JvmStatic
    fun createNetworkWorker(): CrashReportSenderImpl? {
        val context: Context? = Belmetor.getApplicationContext()
        // Returns null while no application context is available, so callers must handle a missing
        // worker.
        if (context == null) {
            return null
        }

        val executorService = PoolProvider.getNetworkingSingleThreadExecutorService("CRASH")
        val networkManager = CrashNetworkManager.getInstance()
        val settings = CrashSettings.getInstance()

        return CrashReportSenderImpl(executorService, context, networkManager, settings)
    }

    @JvmStatic
    fun getNonFatalsConfigurations(): ReproConfigurations2 {
        return nonFatalsConfigLazy.value
    }

    @JvmStatic
    fun getDetectors(): List<PluginLifecycle> {
        return detectorsLazy.value
    }

    @JvmStatic
    fun getReproConfigurationsProvider(): ReproConfigurationsProvider {
        // Delegates to CommonsLocator on every call.
        return CommonsLocator.getConfigurationsProvider()
    }

    @JvmStatic
    fun getReproScreenshotsCacheDir(): SpansCacheDirectory {
        return CommonsLocator.getReproScreenshotsCacheDir()
    }

    fun getFeatureConfig(): ReproModesHandler {
        return featureConfigLazy.value
    }
}
