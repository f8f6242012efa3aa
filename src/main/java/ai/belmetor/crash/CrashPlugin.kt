package ai.belmetor.crash

import ai.belmetor.commons.PluginLifecycle
import ai.belmetor.commons.di.CommonsLocator
import ai.belmetor.commons.logging.logError
import ai.belmetor.crash.di.CrashLocator
import ai.belmetor.crash.settings.CrashSettings
import ai.belmetor.crash.utils.CrashReportingUtility
import ai.belmetor.early_crash.EarlyCrashSynchronizer
import ai.belmetor.early_crash.di.EarlyCrashDi
import ai.belmetor.library.core.eventbus.coreeventbus.IBGCoreEventSubscriber
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import ai.belmetor.library.core.eventbus.eventpublisher.IBGDisposable
import ai.belmetor.library.core.plugin.Plugin
import ai.belmetor.library.model.v3Session.IBGSessionData
import ai.belmetor.library.sessionV3.providers.FeatureSessionDataController
import ai.belmetor.library.sessionV3.providers.FeatureSessionDataControllerHost
import android.content.Context

/**
 * The crash reporting feature. As the SDK's plugin it hands each lifecycle step and core event on
 * to the incident detectors (CrashLocator.getDetectors); as the crash detector it catches fatal
 * crashes, applies the crash configurations and, at start and on each network activation, sends
 * the state logs and attachments still due for crashes the backend took. Its session data links
 * incidents to sessions.
 */
internal class CrashPlugin : Plugin(), PluginLifecycle, FeatureSessionDataControllerHost {
    private var coreEvents: IBGDisposable? = null


    private val detectors: List<PluginLifecycle>
        get() = CrashLocator.getDetectors().filter { it !== this }

    override fun init(context: Context) {
        super<Plugin>.init(context)
        detectors.forEach { it.onInit(context) }
    }

    override fun start(context: Context) {
        started = true
        detectors.forEach { it.onAttach(context) }
        if (coreEvents == null) {
            coreEvents = IBGCoreEventSubscriber.subscribe { event -> detectors.forEach { it.onCoreEvent(event) } }
        }
    }

    override fun wake() {
        detectors.forEach { it.onStart() }
    }

    override fun sleep() {
        detectors.forEach { it.onStop() }
    }

    override fun stop() {
        started = false
        detectors.forEach { it.onRelease() }
        coreEvents?.dispose()
        coreEvents = null
    }

    override val lastActivityTime: Long
        get() = CrashSettings.getInstance().lastCrashSyncTime

    override val isFeatureEnabled: Boolean
        get() = CrashReportingUtility.isCrashReportingEnabled()

    override val sessionDataController: FeatureSessionDataController = object : FeatureSessionDataController {
        override fun dropSessionData(sessionsIds: List<String>) =
            CommonsLocator.getSessionLinker().dropSessionData(sessionsIds)

        override fun collectSessionsData(sessionsIds: List<String>): Map<String, IBGSessionData> =
            CommonsLocator.getSessionLinker().collectSessionsData(sessionsIds)
    }

    // As the crash detector:

    override fun onInit(context: Context) {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            reportFatalCrash(context.applicationContext ?: context, thread, throwable)
            previous?.uncaughtException(thread, throwable)
        }
    }

    override fun attach(context: Context) = uploadPendingLogs()

    override fun onCoreEvent(event: IBGSdkCoreEvent) {
        when (event) {
            IBGSdkCoreEvent.NetworkActivated -> uploadPendingLogs()
            is IBGSdkCoreEvent.FeaturesFetched ->
                CrashLocator.createCommonsConfigurations().parseConfigurations(event.response)

            is IBGSdkCoreEvent.ReproState -> CrashLocator.getFeatureConfig().handle(event.modesMap)
            else -> {}
        }
    }

    private fun uploadPendingLogs() {
        CrashLocator.createNetworkWorker()?.uploadPendingLogs()
    }

    private fun reportFatalCrash(context: Context, thread: Thread, throwable: Throwable) {
        runCatching {
            if (!CrashReportingUtility.isCrashReportingEnabled()) return
            FatalCrashReporter.parseThreadCrash(thread, throwable)?.let { parser ->
                when {
                    started -> ImmediateCrashUploader.UploaderFactory().createUploader().process(parser, context)
                    EarlyCrashDi.configurationProvider().isEnabled() ->
                        EarlyCrashSynchronizer.Factory().create().process(parser, context)
                }
            }
        }.onFailure { logError("Couldn't report the fatal crash", it) }
    }

    private companion object {
        /**
         * Until the SDK starts, a fatal crash is an early crash. Shared by the registered plugin,
         * which is started, and the detector instance CrashLocator lists, which catches crashes.
         */
        @Volatile
        var started = false
    }
}
