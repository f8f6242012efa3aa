/*
 * Keeps the objects shared by the incident detectors, exposed through @JvmStatic getters for Java
 * callers. Each lazy value is built on its first request and then kept for the process. The repro
 * screenshots directory and the repro proxy are fetched from CoreServiceLocator on every call. The
 * analytics collector wraps the same configurations provider that getConfigurationsProvider
 * returns.
 */
package ai.belmetor.commons.di

import ai.belmetor.commons.DetectorsListenersRegistry
import ai.belmetor.commons.caching.CrashesCacheDir
import ai.belmetor.commons.caching.SessionCacheDirectory
import ai.belmetor.commons.configurations.ConfigurationsProvider
import ai.belmetor.commons.configurations.DefaultConfigurationsProvider
import ai.belmetor.commons.session.SessionLinker
import ai.belmetor.commons.threading.ThreadingLimitsProvider
import ai.belmetor.crash.OnCrashSentCallback
import ai.belmetor.library.Belmetor
import ai.belmetor.library.SpansCacheDirectory
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator
import ai.belmetor.library.screenshot.analytics.CommonAnalyticsCollector
import ai.belmetor.library.screenshot.analytics.ProductAnalyticsCollector
import ai.belmetor.library.sessionV3.manager.SessionV3Manager
import ai.belmetor.library.visualusersteps.ReproCapturingProxy

/**
 * The parts shared by the crash, ANR and other incident detectors.
 */
internal object CommonsLocator {
    private val detectorsListenersRegistryInstance by lazy { DetectorsListenersRegistry() }
    private val configurationsProvider by lazy { DefaultConfigurationsProvider() }
    /**
     * Incidents are linked to the v3 session, which the session sync sends them with.
     */
    private val sessionLinkerInstance by lazy { SessionLinker(SessionV3Manager::currentSessionId) }
    /**
     * The context getter is passed as a function, so each directory lookup uses the current
     * application context and gets null before one exists.
     */
    private val crashesCacheDir by lazy { CrashesCacheDir(Belmetor::getApplicationContext) }
    /**
     * This wraps the same provider instance other callers get, so flags set through
     * getConfigurationsProvider reach the analytics collector.
     */
    private val productAnalyticsCollector by lazy {
        ProductAnalyticsCollector(CommonAnalyticsCollector(), configurationsProvider)
    }

    /**
     * Unlike the lazy values, this one is built as soon as the object initializes.
     */
    @JvmStatic
    val threadingLimitsProvider = ThreadingLimitsProvider()

    /**
     * The host's "crash sent" callback; null until the host sets one.
     */
    @Volatile
    private var userCrashMetadataCallback: OnCrashSentCallback? = null

    /**
     * The field is volatile, so a callback set on one thread is seen by detector threads, and
     * passing null clears it.
     */
    @JvmStatic
    fun setUserCrashMetadataCallback(callback: OnCrashSentCallback?) {
        userCrashMetadataCallback = callback
    }

    @JvmStatic
    fun getDetectorsListenersRegistry(): DetectorsListenersRegistry = detectorsListenersRegistryInstance

    @JvmStatic
    fun getSessionLinker(): SessionLinker = sessionLinkerInstance

    @JvmStatic
    fun getConfigurationsProvider(): ConfigurationsProvider = configurationsProvider

    @JvmStatic
    fun getCrashesCacheDir(): SessionCacheDirectory = crashesCacheDir

    @JvmStatic
    fun getReproScreenshotsCacheDir(): SpansCacheDirectory = CoreServiceLocator.reproScreenshotsCacheDir

    @JvmStatic
    fun getReproProxy(): ReproCapturingProxy = CoreServiceLocator.reproCompositeProxy

    @JvmStatic
    fun getUserCrashMetadataCallback(): OnCrashSentCallback? = userCrashMetadataCallback

    @JvmStatic
    fun getCrashReportingProductAnalyticsCollector(): ProductAnalyticsCollector = productAnalyticsCollector
}
