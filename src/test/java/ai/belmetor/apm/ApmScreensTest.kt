/*
 * Checks screen rendering aggregation, WebView page traces and activity screen loading with
 * objects built by hand on one configuration. It also checks the main activity's loading end to
 * end through the app's start. The configuration helper applies a response that enables APM, UI
 * traces and screen loading. The WebView and loading tests run their work on the calling thread
 * through direct executors. Results are read back from the app's database, and the last test waits
 * on the session and on the ui-traces executor, so rows are counted only after the queued work has
 * run.
 */
package ai.belmetor.apm

import ai.belmetor.apm.cache.handler.session.SessionMetaDataCacheHandlerImpl
import ai.belmetor.apm.cache.handler.uitrace.UiLoadingCacheHandlerImpl
import ai.belmetor.apm.handler.uitrace.uiloading.UiLoadingMetricHandlerImpl
import ai.belmetor.apm.handler.uitrace.uiloading.UiLoadingMetricsFactoryApi29
import ai.belmetor.apm.model.EventTimeMetricCapture
import ai.belmetor.apm.screenloading.handler.NativeScreenLoadingHandler
import ai.belmetor.apm.screenloading.repo.ScreenLoadingRepositoryImpl
import ai.belmetor.apm.screenloading.validator.ScreenLoadingMusValidator
import ai.belmetor.apm.uitrace.activitycallbacks.ActivityCallbackDispatcher
import ai.belmetor.apm.configuration.ConfigurationBuilderImpl
import ai.belmetor.apm.configuration.ConfigurationProviderImpl
import ai.belmetor.apm.configuration.ConfigurationSettingsImpl
import ai.belmetor.apm.configuration.SharedPreferencesPropertyFactory
import ai.belmetor.apm.di.DependencyProvider
import ai.belmetor.apm.di.ServiceLocator
import ai.belmetor.apm.logger.internal.InternalLogger
import ai.belmetor.apm.screenrendering.calculator.FrameCalculator
import ai.belmetor.apm.screenrendering.collectors.FrameMetricsCollector
import ai.belmetor.apm.screenrendering.handlers.ScreenRenderingAggregator
import ai.belmetor.apm.screenrendering.models.BelmetorAggregatedFrameData
import ai.belmetor.apm.screenrendering.models.CalculatedFrame
import ai.belmetor.apm.screenrendering.models.FrameTiming
import ai.belmetor.apm.screenrendering.models.ScreenRenderingWrapper
import ai.belmetor.apm.webview.vital.WebVitalsTracker
import ai.belmetor.apm.webview.webview_trace.configuration.WebViewTraceConfig
import ai.belmetor.apm.webview.webview_trace.configuration.WebViewTraceConfigParser
import ai.belmetor.apm.webview.webview_trace.flow.CompositeFlow
import ai.belmetor.apm.webview.webview_trace.flow.PageLoadFlow
import ai.belmetor.apm.webview.webview_trace.flow.ThresholdFlow
import ai.belmetor.apm.webview.webview_trace.flow.ViewStateFlow
import ai.belmetor.apm.webview.webview_trace.handler.WebViewEventHandlerImpl
import ai.belmetor.apm.webview.webview_trace.handler.WebViewTraceDao
import ai.belmetor.apm.webview.webview_trace.handler.WebViewTraceFactory
import ai.belmetor.apm.webview.webview_trace.handler.WebViewTraceFlowHandlerGroup
import ai.belmetor.apm.webview.webview_trace.handler.WebViewTraceRepositoryImpl
import ai.belmetor.apm.webview.webview_trace.handler.WebViewTraceTracker
import ai.belmetor.apm.webview.webview_trace.model.VitalsJsonMapper
import ai.belmetor.apm.webview.webview_trace.model.WebViewTraceCacheMapper
import ai.belmetor.apm.webview.webview_trace.util.SizeEventResolver
import ai.belmetor.apm.webview.webview_trace.util.UrlSanitizerImpl
import ai.belmetor.library.internal.storage.cache.db.DatabaseManager
import ai.belmetor.library.util.threading.PoolProvider
import ai.belmetor.library.model.TimeCapture
import ai.belmetor.library.networkinterception.config.IBGNetworkInterceptionConfigurationProvider
import ai.belmetor.library.util.LimitConstraintApplier
import ai.belmetor.library.webview.configurations.ExternalWebViewConfigurationsProvider
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import com.mellador.MainApplication
import com.mellador.activity.MainActivity
import com.mellador.fetchFeatures
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.ref.WeakReference
import java.lang.reflect.Proxy
import java.util.concurrent.Executor
import standin.BelmetorBackend

/**
 * UI traces and screen loading from the app's start, and the rules screen rendering, WebView
 * traces and screen loading rest on.
 */
@RunWith(RobolectricTestRunner::class)
class ApmScreensTest {

    /**
     * Passes every limit through unchanged.
     */
    private val noConstraints = object : LimitConstraintApplier {
        override fun applyConstraints(originalLimit: Long) = originalLimit
        override fun applyConstraints(originalLimit: Int) = originalLimit
    }

    /**
     * Returns a fresh provider with APM, UI traces and screen loading switched on by a parsed
     * response; the cast first makes sure the app's application exists.
     */
    private fun configuration(): ConfigurationProviderImpl {
        RuntimeEnvironment.getApplication() as MainApplication
        // Every method of this proxy returns null.
        val networkConfiguration = Proxy.newProxyInstance(
            javaClass.classLoader,
            arrayOf(IBGNetworkInterceptionConfigurationProvider::class.java),
        ) { _, _, _ -> null } as IBGNetworkInterceptionConfigurationProvider
        val configuration = ConfigurationProviderImpl(noConstraints, networkConfiguration)
        ConfigurationSettingsImpl(
            configuration,
            null,
            DependencyProvider { emptyArray<Any>() },
            DependencyProvider { emptyArray() },
            ApmConfigurationLogger(InternalLogger(configuration)),
        ).applyConfiguration(
            ConfigurationBuilderImpl().build(
                """{"apm": {"enabled": true, "ui": {"enabled": true, "screen_loading": {"enabled": true}}}}""",
            ),
        )
        return configuration
    }

    @Test
    fun framesCountAsFrozenBeforeSlowAndTheFirstStopFixesTheDuration() {
        val configuration = configuration()
        val logger = InternalLogger(configuration)
        // A fully set-up activity supplies the window, which the wrapper holds only weakly.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val aggregator = ScreenRenderingAggregator(FrameMetricsCollector(logger, FrameCalculator(configuration)), logger)
        val wrapper = ScreenRenderingWrapper(WeakReference(activity.window), 7, BelmetorAggregatedFrameData(1_000, 2_000))

        aggregator.start(wrapper)
        // A frame flagged both slow and frozen counts only as frozen, the next frame counts as
        // slow, and the third, flagged neither, goes into no list.
        wrapper.frameDataListener.onFrameData(CalculatedFrame(FrameTiming(10, 800_000), isSlow = true, isFrozen = true))
        wrapper.frameDataListener.onFrameData(CalculatedFrame(FrameTiming(20, 40_000), isSlow = true, isFrozen = false))
        wrapper.frameDataListener.onFrameData(CalculatedFrame(FrameTiming(30, 10_000), isSlow = false, isFrozen = false))
        // The first stop fixes the duration, and the second stop, with a later time and no second
        // value, leaves it at 3_000.
        aggregator.stop(wrapper, 9_000, 5_000)
        aggregator.stop(wrapper, 20_000, null)

        with(wrapper.aggregatedData) {
            assertEquals(listOf(FrameTiming(10, 800_000)), frozenFrames)
            assertEquals(listOf(FrameTiming(20, 40_000)), slowFrames)
            // Each total adds up the second FrameTiming value of the frames in its list: 800_000
            // for frozen frames and 40_000 for slow ones.
            assertEquals(800_000L, frozenFramesTotalDuration)
            assertEquals(40_000L, slowFramesTotalDuration)
            assertEquals(3_000L, duration)
        }
    }

    @Test
    fun aFinishedPageIsStoredWithoutItsQueryAndAnUnfinishedOneIsNot() {
        val configuration = configuration()
        val logger = InternalLogger(configuration)
        val context = RuntimeEnvironment.getApplication()
        // The trace settings combine the APM configuration, a preferences-backed property store
        // and an external provider that reports WebView monitoring as on.
        val webConfiguration = WebViewTraceConfig(
            configuration,
            noConstraints,
            SharedPreferencesPropertyFactory(context.getSharedPreferences("apm-test", Context.MODE_PRIVATE)),
            object : ExternalWebViewConfigurationsProvider {
                override val webViewMonitoringEnabled = true
            },
        )
        // The parsed webviews block must leave the feature enabled, which the next line checks
        // before any tracing starts.
        WebViewTraceConfigParser(webConfiguration)
            .parse(JSONObject("""{"ui": {"webviews": {"enabled": true, "partial_enabled": true, "partial_percentage": 0.5}}}"""))
        assertTrue(webConfiguration.enabled)

        // Stored traces are read back from the app's database through this DAO.
        val dao = WebViewTraceDao(DatabaseManager.getInstance(), logger)
        val repository = WebViewTraceRepositoryImpl(
            webConfiguration,
            WebViewEventHandlerImpl(dao, SessionMetaDataCacheHandlerImpl(), webConfiguration, logger),
            DependencyProvider {
                // A single PageLoadFlow instance is both a member of the composite flow and the
                // group's own page-load flow.
                val pageLoad = PageLoadFlow()
                WebViewTraceFlowHandlerGroup(CompositeFlow(listOf(ThresholdFlow(webConfiguration), ViewStateFlow(), pageLoad)), pageLoad)
            },
            WebViewTraceCacheMapper(VitalsJsonMapper()),
            HashMap(),
        )
        // Runs each task immediately on the calling thread, so trace work is finished before each
        // tracker call returns.
        val direct = Executor { it.run() }
        // 42 is the UI trace id under which the stored traces are read back.
        val tracker = WebViewTraceTracker(
            42,
            repository,
            SizeEventResolver(DependencyProvider { context.resources.displayMetrics }, webConfiguration),
            WebVitalsTracker(),
            WebViewTraceFactory(repository, direct),
            direct,
            direct,
            UrlSanitizerImpl(),
        )
        val metrics = context.resources.displayMetrics
        // The view spans the full screen width but only a third of its height, so the stored trace
        // is not full screen.
        val webView = WebView(context).apply {
            right = metrics.widthPixels
            bottom = metrics.heightPixels / 3
        }

        // The query and fragment of the loaded url are dropped in the stored trace.
        tracker.onLoadUrl(1, webView, "https://pages.test/a?token=secret#top", TimeCapture())
        tracker.onPageStarted(1, webView, "https://pages.test/a", null, TimeCapture())
        tracker.onPageFinished(1, webView, "https://pages.test/a", TimeCapture())
        // Page b starts but never finishes, so flushing stores nothing for it and page a is the
        // only trace.
        tracker.onLoadUrl(2, webView, "https://pages.test/b", TimeCapture())
        tracker.onPageStarted(2, webView, "https://pages.test/b", null, TimeCapture())
        tracker.flushTrace()

        val stored = dao.getTracesByUiTraceId(42)!!
        assertEquals(listOf("https://pages.test/a"), stored.map { it.url })
        assertEquals(false, stored.single().isFulScreen)
        assertTrue(stored.single().durationMicro >= 0)
    }

    @Test
    fun anActivitysLoadingKeepsItsStagesAndEndsWhereEndScreenLoadingSays() {
        val configuration = configuration()
        val logger = InternalLogger(configuration)
        // Each screen loading gets a new metric handler built on the API 29 metrics factory.
        val repository = ScreenLoadingRepositoryImpl(
            { UiLoadingMetricHandlerImpl(UiLoadingMetricsFactoryApi29(), logger) },
            UiLoadingCacheHandlerImpl(),
            ScreenLoadingMusValidator(),
        )
        // Work runs on the calling thread, and main-thread work is posted to the main looper,
        // which the test idles below.
        val handler = NativeScreenLoadingHandler(
            Executor { it.run() },
            DependencyProvider { Handler(Looper.getMainLooper()) },
            configuration,
            repository,
            logger,
        )
        // The handler hears lifecycle events only through this dispatcher. Each timed dispatch is
        // sent before the controller's matching step and each plain dispatch after it.
        val callbacks = ActivityCallbackDispatcher().apply { addCallback(handler) }
        val controller = Robolectric.buildActivity(Activity::class.java)
        val activity = controller.get()

        // The pre-create capture marks where loading starts, and its nano time is also the UI
        // trace id the stored row is looked up by.
        val preCreate = EventTimeMetricCapture()
        callbacks.dispatchActivityCreateTimed(activity, null, preCreate, preCreate.getNanoTime())
        controller.create()
        callbacks.dispatchActivityCreate(activity, null, EventTimeMetricCapture())
        EventTimeMetricCapture().let { callbacks.dispatchActivityStartTimed(activity, it, it.getNanoTime()) }
        controller.start()
        callbacks.dispatchActivityStart(activity, EventTimeMetricCapture())
        EventTimeMetricCapture().let { callbacks.dispatchActivityResumeTimed(activity, null, it, it.getNanoTime()) }
        controller.resume()
        callbacks.dispatchActivityResume(activity, EventTimeMetricCapture())
        // Idling runs the posted main-thread work, and the short sleep keeps the end capture
        // measurably after the resume.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(2)
        val end = EventTimeMetricCapture()
        // Ends the loading for this activity class at this capture, before the pause.
        handler.captureEventTimeMetric(Activity::class.java, end)
        callbacks.dispatchActivityPause(activity, EventTimeMetricCapture())

        DatabaseManager.getInstance().openDatabase()
            .query("apm_ui_loading", null, "ui_trace_id = ?", arrayOf(preCreate.getNanoTime().toString()), null, null, null)!!
            .use { cursor ->
                assertTrue(cursor.moveToFirst())
                // The stored duration must run from the pre-create capture to the end capture, in
                // microseconds.
                assertEquals(end.getDurationMicroStartingFrom(preCreate), cursor.getLong(cursor.getColumnIndexOrThrow("duration")))
                val stages = JSONObject(cursor.getString(cursor.getColumnIndexOrThrow("stages")))
                // The stage for the start of creation must equal the pre-create timestamp, and the
                // resume stage must be positive.
                assertEquals(preCreate.timeStampMicro, stages.getLong("ac_on_c_mus_st"))
                assertTrue(stages.getLong("ac_on_r_mus") > 0)
            }
    }

    /** Waits until the UI trace executor has run what was queued before. */
    private fun drainUiTraceWork() {
        // The executor runs one task at a time, so a task queued now runs only after everything
        // queued before it; the assert fails after five seconds.
        val drained = CountDownLatch(1)
        PoolProvider.getSingleThreadExecutor("ui-traces-executor").execute { drained.countDown() }
        assertTrue(drained.await(5, TimeUnit.SECONDS))
    }

    /**
     * Counts the rows of table that match selection, with args bound in order.
     */
    private fun rows(table: String, selection: String, vararg args: String) =
        DatabaseManager.getInstance().openDatabase().query(table, null, selection, arrayOf(*args), null, null, null)!!.use { it.count }

    @Test
    fun theStartTimesTheMainActivitysLoading() {
        RuntimeEnvironment.getApplication() as MainApplication
        // The features are fetched inside the use block, so the backend is closed before any
        // screen is built.
        BelmetorBackend.start(38080).use {
            fetchFeatures(it, """{"apm": {"enabled": true, "ui": {"enabled": true, "screen_loading": {"enabled": true}}}}""")
        }
        // The APM session the start opens is in place before the first screen, as on a device.
        val deadline = System.currentTimeMillis() + 5_000
        // The main looper is idled while waiting, for up to five seconds, so the start's
        // main-thread work can open the session.
        while (ServiceLocator.getSessionHandler().getCurrentSession() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        drainUiTraceWork()
        // Counting matching rows beforehand makes the check relative to any loadings that earlier
        // tests stored.
        val before = rows("apm_ui_loading", "duration > 0 AND stages LIKE ?", "%ac_on_r_mus_st%")

        // Setting up and pausing the main activity ends its loading, and the idle and drain that
        // follow let the row be written.
        Robolectric.buildActivity(MainActivity::class.java).setup().pause()
        shadowOf(Looper.getMainLooper()).idle()
        drainUiTraceWork()

        // Exactly one new row with a positive duration and a resume-start stage must appear.
        assertEquals(before + 1, rows("apm_ui_loading", "duration > 0 AND stages LIKE ?", "%ac_on_r_mus_st%"))
    }
}
