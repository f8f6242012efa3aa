/*
 * Runs a watchdog thread that detects ANRs, caches each reported incident and uploads cached
 * incidents in the background. Platform hooks (init, attach, onWake) and core events (network
 * activation, fetched features, repro state) pass configuration changes into refreshAnrState or
 * applyModes, which re-evaluate the repro proxy and start or stop the thread. Only one AnrThread
 * reference is held, and every write to it happens inside a synchronized method. When detection is
 * suppressed on API 30+, init, onWake, stopAnrThread and detachThread return early, and
 * refreshAnrState stops any running thread instead of starting one.
 */
package ai.belmetor.anr

import ai.belmetor.anr.cache.AnrCache
import ai.belmetor.anr.di.AnrLocator
import ai.belmetor.anr.model.AnrIncident
import ai.belmetor.anr.network.AnrUploader
import ai.belmetor.commons.PluginLifecycle
import ai.belmetor.commons.di.CommonsLocator
import ai.belmetor.crash.utils.CrashUtils
import ai.belmetor.library.Belmetor
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import ai.belmetor.library.settings.SettingsManager
import ai.belmetor.library.util.AppUtils
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.threading.PoolProvider

import android.content.Context
import android.os.Build

internal class AnrPluginDelegate : PluginLifecycle, AnrListener {
    private var anrThread: AnrThread? = null
    private var appContext: Context? = null

    /**
     * Each configuration object comes from its locator on first use, not when the delegate is
     * built.
     */
    private val commonsConfigurationsLazy = lazy { AnrLocator.getConfigurations() }
    private val commonsConfigurations by commonsConfigurationsLazy

    private val anrConfigurationsLazy = lazy { AnrLocator.getConfigurationsProvider() }
    private val anrConfigurations by anrConfigurationsLazy

    private val reproProxyLazy = lazy { CommonsLocator.getReproProxy() }
    private val reproProxy by reproProxyLazy

    override fun init(context: Context) {
        if (isAnrDetectionSuppressed()) {
            return
        }
        PoolProvider.postIOTask { loadModesFromSettings() }
    }

    // On API 30+ the thread-based detection is skipped when the configuration says so
    private fun isAnrDetectionSuppressed(): Boolean {
        return Build.VERSION.SDK_INT >= 30 && anrConfigurations.isEnabled
    }

    override fun attach(context: Context) {
        appContext = context
        reproProxy.evaluate(anrConfigurations)
        commonsConfigurations.reset()
    }

    @Synchronized
    override fun stopAnrThread() {
        if (isAnrDetectionSuppressed()) return
        // The reference is cleared right after the interrupt, so canStartThread allows a new
        // thread even if the old one has not finished yet.
        anrThread?.interrupt()
        anrThread = null
    }

    private fun loadModesFromSettings() {
        // If there is no SettingsManager instance or no repro configuration, the current modes
        // stay as they are.
        SettingsManager.getInstance()?.reproConfigurations?.run {
            applyModes(getModesMap())
        }
    }

    override fun onWake() {
        BelmetorSDKLogger.d("BELMETOR-CR", "Waking ANR plugin delegate")
        if (isAnrDetectionSuppressed()) return

        // The upload runs on an IO task, while the check to start the thread runs on the calling
        // thread.
        PoolProvider.postIOTask { uploadCachedAnrs() }
        startThreadIfEligible()
    }

    @Synchronized
    override fun detachThread() {
        if (isAnrDetectionSuppressed()) return
        // Only the ending thread's own reference is dropped, and the thread is not interrupted, so
        // the next wake can start a new one.
        if (anrThread === Thread.currentThread()) anrThread = null
    }

    override fun onCoreEvent(sdkCoreEvent: IBGSdkCoreEvent) {
        when {
            sdkCoreEvent == IBGSdkCoreEvent.NetworkActivated -> {
                PoolProvider.postIOTask { uploadCachedAnrs() }
            }
            sdkCoreEvent is IBGSdkCoreEvent.FeaturesFetched -> {
                processFeatures(sdkCoreEvent.response)
            }
            sdkCoreEvent is IBGSdkCoreEvent.Features -> {
                refreshAnrState()
            }
            sdkCoreEvent is IBGSdkCoreEvent.ReproState -> {
                applyModes(sdkCoreEvent.modesMap)
            }
        }
    }

    private fun processFeatures(featuresResponse: String) {
        PoolProvider.postIOTask {
            commonsConfigurations.parseConfigurations(featuresResponse)
            refreshAnrState()
        }
    }

    override fun reportAnr(anr: AnrIncident) {
        // Each incident is cached with sequence 1 and linked to the session with that same value.
        anr.sequence = 1
        AnrCache.add(anr)
        CommonsLocator.getSessionLinker().link(anr, 1)
    }

    private fun applyModes(modes: Map<Int, Int>) {
        commonsConfigurations.handle(modes)
        reproProxy.evaluate(anrConfigurations)
    }

    private fun canStartThread(): Boolean {
        // All three must hold: no thread is held yet, ANR reporting is on, and the app is in the
        // foreground. For example, a wake while the app is in the background starts nothing.
        return anrThread == null &&
                isAnrEnabled() &&
                AppUtils.isAppForeground(Belmetor.getApplicationContext())
    }

    @Synchronized
    private fun refreshAnrState() {
        reproProxy.evaluate(anrConfigurations)
        // For example, on API 29 with reporting on, a thread starts if eligible; on API 30 with
        // isEnabled true, any thread is stopped whatever reporting says.
        if (isAnrDetectionSuppressed() || !isAnrEnabled()) {
            anrThread?.interrupt()
            anrThread = null
        } else {
            startThreadIfEligible()
        }
    }

    private fun isAnrEnabled(): Boolean {
        return anrConfigurations.isAnrReportingEnabled
    }

    private fun startThread() {
        // If the SDK is disabled, anrThread stays null, so a later eligible call can try again.
        if (Belmetor.isEnabled()) {
            anrThread = AnrThread(
                this,
                AnrIncident.AnrIncidentFactory(),
                AnrStateTracker(),
            ).also { it.start() }
        }
    }

    @Synchronized
    private fun startThreadIfEligible() {
        if (canStartThread()) {
            startThread()
        }
    }

    private fun uploadCachedAnrs() {
        // Cleanup runs only when reporting is on, and an upload thread starts only when the cache
        // holds at least one incident.
        if (!anrConfigurations.isAnrReportingEnabled) return
        CrashUtils.cleanUp()
        if (AnrCache.count() <= 0) return
        AnrUploader.createThread().start()
    }
}
