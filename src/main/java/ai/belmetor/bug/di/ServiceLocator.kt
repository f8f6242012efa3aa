package ai.belmetor.bug.di

import ai.belmetor.bug.cache.BugReportsDbHelper
import ai.belmetor.bug.configurations.BugReportingConfigurations
import ai.belmetor.bug.configurations.ConfigurationsProvider
import ai.belmetor.bug.network.BugsCache
import ai.belmetor.bug.network.NormalBugsStore
import ai.belmetor.bug.proactivereporting.configs.ProactiveReportingConfigProvider
import ai.belmetor.bug.proactivereporting.configs.ProactiveReportingConfigStore
import ai.belmetor.bug.settings.BugReportSettings
import ai.belmetor.bug.userConsent.ConsentManager
import ai.belmetor.bug.userConsent.DefaultUserConsentManager
import ai.belmetor.bug.userConsent.DefaultUserConsentValidator
import ai.belmetor.bug.userConsent.InMemoryUserConsentRepository
import ai.belmetor.bug.view.reporting.ReportingComponent
import ai.belmetor.bug.view.reporting.ReportingPresenterFactory
import ai.belmetor.bug.view.reporting.ReportingView
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator
import ai.belmetor.library.networkv2.NetworkManager
import ai.belmetor.library.screenshot.analytics.CommonAnalyticsCollector
import ai.belmetor.library.screenshot.analytics.ProductAnalyticsCollector
import ai.belmetor.library.util.TaskDebouncer
import ai.belmetor.library.visualusersteps.ReproCapturingProxy

/**
 * Bug reporting's shared parts, made on first use.
 */
object ServiceLocator {
    private val networkManagerInstance by lazy { NetworkManager() }

    /**
     * Report-category requests within this window collapse into one.
     */
    private val taskDebouncerInstance by lazy { TaskDebouncer(30_000L) }

    private val configurations by lazy { BugReportingConfigurations() }

    private val productAnalyticsCollector by lazy { ProductAnalyticsCollector(CommonAnalyticsCollector(), configurations) }

    @JvmStatic
    fun getConfigurationsProvider(): ConfigurationsProvider = configurations

    /**
     * Takes the features response and the host's repro modes into the configuration.
     */
    @JvmStatic
    fun getBugsCache(): BugReportingConfigurations = configurations

    @JvmStatic
    fun getBugsProductAnalyticsCollector(): ProductAnalyticsCollector = productAnalyticsCollector

    private val dbHelper by lazy { BugReportsDbHelper() }

    @JvmStatic
    fun getBugReportsDbHelper(): BugReportsDbHelper = dbHelper

    /**
     * Writes to the saved reports go through the same helper.
     */
    @JvmStatic
    fun getIOWriteRepository(): BugReportsDbHelper = dbHelper

    @JvmStatic
    fun getBugsStore(): BugsCache = NormalBugsStore.getInstance()

    /**
     * The host's user consents, which the report forms list.
     */
    @JvmStatic
    val consentManager: ConsentManager by lazy {
        DefaultUserConsentManager(InMemoryUserConsentRepository(configurations), DefaultUserConsentValidator(configurations), configurations)
    }

    /**
     * The presenter of a report form, picked by the form's view type.
     */
    @JvmStatic
    fun provideReportingComponent(view: ReportingView): ReportingComponent =
        checkNotNull(ReportingPresenterFactory(consentManager).createPresenter(view)) { "No report form of type ${view.javaClass}" }

    @JvmStatic
    fun getNetworkManager(): NetworkManager = networkManagerInstance

    @JvmStatic
    fun getTaskDebouncer(): TaskDebouncer = taskDebouncerInstance

    /**
     * Where the locale of the last report-category fetch is kept.
     */
    @JvmStatic
    fun getLocaleStore(): BugReportSettings = BugReportSettings.getInstance()

    /**
     * The core's repro steps and screenshots proxies, evaluated against bug reporting's configuration.
     */
    @JvmStatic
    fun getReproCapturingProxy(): ReproCapturingProxy = CoreServiceLocator.reproCompositeProxy

    /**
     * The proactive reporting settings: the backend's values kept in the bug preferences, the host's in memory.
     */
    @JvmStatic
    internal fun getProactiveReportingConfigProvider(): ProactiveReportingConfigProvider = ProactiveReportingConfigStore
}
