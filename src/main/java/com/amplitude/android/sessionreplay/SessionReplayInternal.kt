/*
 * Records an Android app's screens as replay events. Root views reported by the curtains library
 * get draw, layout and touch listeners, and each UI change pushes a snapshot request through a
 * debounce queue. The view trees are walked on the main thread, then turned into a full snapshot
 * or an incremental mutation on a single-thread background executor, filtered, and sent to the
 * upload pipeline's channel. replayState, previousSnapshotAttributes and existingImageIdentifiers
 * carry what was last recorded between these steps, and a change of session or device id resets
 * them through resetSessionReplaySession. Construction runs bootstrap, which starts uploading and,
 * when autoStart is set, calls start; shutdown undoes both.
 */
package com.amplitude.android.sessionreplay

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import com.amplitude.android.sessionreplay.config.ConfigManager
import com.amplitude.android.sessionreplay.config.MaskLevel
import com.amplitude.android.sessionreplay.config.PrivacyConfig
import com.amplitude.android.sessionreplay.config.RecordLogLevel
import com.amplitude.android.sessionreplay.config.RecordLogOptions
import com.amplitude.android.sessionreplay.config.RemoteConfigServer
import com.amplitude.android.sessionreplay.config.RemotePrivacyConfig
import com.amplitude.android.sessionreplay.config.SamplingConfig
import com.amplitude.android.sessionreplay.config.SessionReplayConfig
import com.amplitude.android.sessionreplay.internal.InternalOptions
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import curtains.Curtains
import curtains.OnRootViewsChangedListener
import curtains.OnTouchEventListener
import curtains.onNextDraw
import curtains.phoneWindow
import curtains.touchEventInterceptors
import curtains.windowAttachCount
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import logging.Logger
import session.replay.*
import server.ServerZone
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.CoroutineContext

/**
 * Acts as the activity and component callbacks and as its own coroutine scope, so lifecycle
 * events, memory signals and main-thread launches all reach one instance. sampleRate and serverUrl
 * are kept as fallbacks: remote sampling config and setServerUrl can override them.
 */
@Suppress("TooManyFunctions")
open class SessionReplayInternal(
    @JvmField
    val apiKey: String,
    @JvmField
    val context: Context,
    deviceId: String?,
    sessionId: Long,
    optOut: Boolean = false,
    private val sampleRate: Number = 0.0,
    var logger: Logger? = LogcatLogger(),
    enableRemoteConfig: Boolean = true,
    @JvmField
    var serverZone: ServerZone = ServerZone.US,
    private var serverUrl: String? = null,
    bandwidthLimitBytes: Int? = null,
    storageLimitMB: Int? = null,
    @JvmField
    val internalOptions: InternalOptions = InternalOptions(),
    privacyConfig: PrivacyConfig = PrivacyConfig(),
    @JvmField
    val library: String,
    private val autoStart: Boolean = true,
    @JvmField
    val uiChangeCallback: (() -> Unit)? = null,
    @JvmField
    val recordLogOptions: RecordLogOptions = RecordLogOptions(),
    private val captureWebViews: Boolean = false,
    remoteConfigUrl: String? = null,
) : Application.ActivityLifecycleCallbacks, ComponentCallbacks2, CoroutineScope {
    /**
     * Session and device id pair of the last log that recordLog handled. When it differs from the
     * current pair, the log counter restarts at zero.
     */
    @Volatile
    private var lastLogIdentifier: RecordLogIdentifier? = null
    /**
     * Only checkMemory writes this flag. While it is true, shouldRecord returns false.
     * onTrimMemory turns it on, and only a session reset can turn it off again.
     */
    private var lowMemoryMode: Boolean = false
    /**
     * Privacy settings from remote config. A non-null mask level here beats the local
     * privacyConfig in getResolvedPrivacyConfig. Written only from tasks on backgroundProcessor.
     */
    private var remotePrivacyConfig: RemotePrivacyConfig? = null

    /**
     * Null until remote config arrives. While it is null, capture counts as enabled and the
     * constructor sampleRate applies. Volatile because the config callback writes it and
     * shouldRecord reads it from other threads.
     */
    @Volatile
    private var remoteSamplingConfig: SamplingConfig? = null
    /**
     * Both lateinit listeners are assigned in attachNetworkListener during bootstrap, before any
     * start or stop can run.
     */
    private lateinit var unmeteredConnectivityChecker: UnmeteredConnectivityChecker
    private lateinit var unmeteredNetworkListener: UnmeteredNetworkListener

    /**
     * Part of sessionReplayId and checked by shouldRecord. Change it through setDeviceId or
     * setSessionAndDeviceId so that a session reset follows.
     */
    @JvmField
    var deviceId: String? = deviceId

    /**
     * Volatile because the setter runs on the caller's thread while background tasks read the
     * flag. storeEventsForSession checks it again before queuing anything.
     */
    @Volatile
    @JvmField
    var optOut: Boolean = optOut

    /**
     * The setter stores the local config right away, but the view cache only sees the resolved
     * mask level once the background task runs.
     */
    @Volatile
    var privacyConfig: PrivacyConfig = privacyConfig
        set(newConfig) {
            field = newConfig
            // Runs on backgroundProcessor, so it is ordered with snapshot processing that reads
            // viewCache.
            backgroundProcessor.submit(
                Runnable {
                    // A remote mask level wins over the one just set, so the change may have no
                    // visible effect; the warning says so.
                    if (remotePrivacyConfig?.maskLevel != null) {
                        sessionReplayLogger.logger?.warn("[SessionReplay] RemoteConfig masking level is taking precedence.")
                    }
                    applyPrivacyConfig(getResolvedPrivacyConfig())
                },
            )
        }

    /**
     * SupervisorJob keeps a failing child from cancelling its siblings. Main makes plain launch
     * calls run on the UI thread. shutdown cancels this job.
     */
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main

    @JvmField
    internal val sessionReplayDispatchers = RecordingDispatchers(this)
    /**
     * Falls back to 10,000,000 bytes when no limit is given.
     */
    private var bandwidthLimitBytes: Int = bandwidthLimitBytes ?: (10 * 1000 * 1000)

    @JvmField
    var storageLimitBytes: Long = maxOf(MIN_STORAGE_LIMIT_BYTES, (storageLimitMB ?: 100) * MB_TO_BYTES)

    /**
     * Session id kept as a string. setSessionId stores numeric ids, and setCustomSessionId stores
     * any string, which getSessionId then reports as -1.
     */
    @JvmField
    var customSessionId: String = sessionId.toString()

    // Array for tracking the list of images already captured
    private var existingImageIdentifiers: MutableList<String> = ArrayList()

    /**
     * Attributes last emitted for each node id. incrementalSnapshot diffs against it, and
     * fullSnapshot rebuilds it. It is touched only from backgroundProcessor tasks.
     */
    private val previousSnapshotAttributes: MutableMap<Int, Map<String, String?>> = LinkedHashMap()
    /**
     * The "deviceId/sessionId" pair reported by getSessionReplayProperties, or null when there is
     * no device id. Recomputed in bootstrap and on every session reset.
     */
    private var sessionReplayId: String? = getSessionReplayId()

    @JvmField
    val sessionReplayLogger = ForwardingLogger(logger)

    /**
     * Takes snapshot requests from submitSnapshot and runs them spaced out, so bursts of draw and
     * layout callbacks collapse into fewer captures.
     */
    private val debouncer = SnapshotQueue(this, sessionReplayLogger)

    /**
     * Starts from the resolved privacy config. At construction no remote config is loaded yet, so
     * this is the local mask level or MEDIUM.
     */
    private val viewCache = ViewSnapshotter(getResolvedPrivacyConfig(), sessionReplayLogger)

    // Shut down with the instance; work submitted after that is dropped.
    val backgroundProcessor: ScheduledExecutorService by lazy { ScheduledThreadPoolExecutor(1, ThreadPoolExecutor.DiscardPolicy()) }

    /**
     * Both WebView and Flutter handlers get a BackgroundQueueStoreFunction bound to this instance,
     * which routes the events they produce back into this class's storage path.
     */
    @JvmField
    val webViewManager =
        WebViewManager(
            BackgroundQueueStoreFunction(this),
            this,
            context,
            sessionReplayLogger,
        )

    /**
     * Sorts the device into a tier by comparing its hardware with the low-tier profile and then
     * the mid-tier profile. Any exception while reading capabilities falls back to MEDIUM with
     * zeroed hardware figures, so construction never fails here.
     */
    private val detectionResult: DetectionResult =
        try {
            val hardwareInfo = DeviceCapabilities.readDeviceCapabilities(context)
            val profile =
                when {
                    // The order matters: a device below the low-tier profile is also below the
                    // mid-tier one, so LOW must be tested first.
                    with(DeviceCapabilities) { hardwareInfo.isBelowProfile(lowTierProfile) } -> DeviceProfile.LOW
                    with(DeviceCapabilities) { hardwareInfo.isBelowProfile(midTierProfile) } -> DeviceProfile.MEDIUM
                    else -> DeviceProfile.HIGH
                }
            DetectionResult(profile, hardwareInfo)
        } catch (e: Exception) {
            DetectionResult(DeviceProfile.MEDIUM, DeviceInfo(0L, 0, null, null))
        }
    private val qualityProfile = detectionResult.profile
    private val hardwareInfo = detectionResult.hardwareInfo

    @JvmField
    internal val flutterViewManager =
        ReplayEventProcessor(
            BackgroundQueueStoreFunction(this),
            this,
            sessionReplayLogger,
            this.privacyConfig.maskLevel,
            qualityProfile,
        )

    /**
     * serializeNulls keeps null values in the output. Attribute diffs use null to mark a removed
     * attribute, so eventToJson must still write them.
     */
    @JvmField
    val gson: Gson = GsonBuilder().serializeNulls().create()

    @JvmField
    val prettyGson: Gson = gson.newBuilder().setPrettyPrinting().create()

    /**
     * A no-op implementation, so nothing is served while debugging.
     */
    @JvmField
    val debugServer: DebugServer = NoOpDebugServer()

    /**
     * Shared record of tracked root views, their listeners, the last root node, the last screen
     * size and the pending flag. Code that must keep the stored events and the screen size
     * consistent synchronizes on it.
     */
    @JvmField
    internal val replayState = ViewObserverRegistry()

    /**
     * Every stored event takes its sequence number with incrementAndGet, so numbers go up by one
     * in the order events are built, across all event kinds.
     */
    @JvmField
    val snapshotSequence = AtomicLong()
    /**
     * Number of logs recordLog has handled for the current session and device pair. Compared with
     * logCountThreshold.
     */
    private val recordLogCount = AtomicInteger(0)

    /**
     * Walks a root view breadth-first from the queue that captureSnapshot seeds. It hands WebViews
     * and Flutter views to their managers; WebViews are captured only when captureWebViews is
     * true.
     */
    private val snapshot: ViewHierarchyBuilder =
        ViewHierarchyBuilder(
            sessionReplayLogger,
            viewCache,
            webViewManager,
            flutterViewManager,
            captureWebViews,
        )

    // Compression and Transmission System
    private val packer = Packer()

    /**
     * The packed format when internalOptions.pack is set, otherwise plain Gson JSON.
     */
    @JvmField
    val packFn: (RRWebEvent) -> String = if (internalOptions.pack) packer::pack else ::eventToJson

    // Sampling System
    @JvmField
    internal var sampler = SessionSampler(sampleRate)

    // Data Transformation Engine
    private val transformer = CssStyleBuilder

    // Storage and Data Persistence
    @JvmField
    internal val storage = SequenceIdStorage(this, context, sessionReplayLogger)

    /**
     * Starts with the resolved byte limit. isMetered is filled in by attachNetworkListener, which
     * runs later in bootstrap.
     */
    @JvmField
    internal val bandwidthThrottler = BandwidthThrottler(this.bandwidthLimitBytes, storage, sessionReplayLogger)

    // Network Communication and Upload System
    private val uploadPipeline =
        ReplayUploader(
            this,
            storage,
            sessionReplayDispatchers,
            sessionReplayLogger,
            bandwidthThrottler,
        )

    /**
     * Its endpoint is not set here. bootstrap and every session reset set it on a background
     * dispatcher from getServerUrl.
     */
    @JvmField
    val sessionReplayServer = EventRequestFactory(sessionReplayLogger)

    // Remote Configuration Management
    private val remoteConfigServer: RemoteConfigServer = RemoteConfigServer(serverZone, sessionReplayLogger, remoteConfigUrl)
    /**
     * The default config has no privacy part and enables capture at the constructor sample rate,
     * so until the remote fetch succeeds only local settings apply. It takes optOut as it stood at
     * construction.
     */
    private val configManager =
        ConfigManager(
            apiKey,
            this.optOut,
            enableRemoteConfig,
            SessionReplayConfig(
                privacyConfig = null,
                samplingConfig = SamplingConfig(captureEnabled = true, sampleRate = sampleRate.toDouble()),
            ),
            remoteConfigServer,
            storage,
            sessionReplayDispatchers,
            sessionReplayLogger,
        )

    /**
     * Held weakly. Callbacks are registered and unregistered through get(), and each call is
     * skipped if the application is gone.
     */
    private val application = WeakReference(context.applicationContext as Application)
    /**
     * Curtains reports every root view that is added or removed. Both cases go to handlers that
     * attach to or detach from that window's decor view.
     */
    private val onRootViewsChangedListener =
        OnRootViewsChangedListener { view, added ->
            if (added) {
                rootViewAdded(view)
            } else {
                rootViewRemoved(view)
            }
        }

    /**
     * Lazy, so the system service is looked up only the first time the screen size is read.
     */
    private val windowManager: WindowManager by lazy {
        context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }

    @JvmField
    val startMutex = Mutex()

    /**
     * Set and cleared by the start and stop coroutines. shouldRecord refuses to record while it is
     * false, and startMutex keeps the two from interleaving.
     */
    @JvmField
    val isStarted = AtomicBoolean(false)
    /**
     * Makes sure the diagnostics event goes out at most once per session. fullSnapshot claims it
     * with compareAndSet, and a session reset clears it.
     */
    private val diagnosticsSent = AtomicBoolean(false)

    init {
        // Init blocks run after the property initializers above them, so every field bootstrap
        // uses is already assigned.
        bootstrap()
    }

    /**
     * Affects only later endpoint updates: the server endpoint is set again only in bootstrap and
     * on session reset.
     */
    fun setServerUrl(serverUrl: String) {
        this.serverUrl = serverUrl
    }

    fun getServerUrl(serverZone: ServerZone): String {
        // An explicit URL always wins. Without one, ServerZone.EU gets EU_URL and every other zone
        // gets DEFAULT_URL.
        return this.serverUrl ?: if (serverZone == ServerZone.EU) {
            EU_URL
        } else {
            DEFAULT_URL
        }
    }

    /**
     * Sets up a new instance in order: network state first, so the throttler knows whether the
     * link is metered; then the remote config fetch, storage trimming and the endpoint; then the
     * upload loop; then, optionally, capture itself.
     */
    private fun bootstrap() {
        sessionReplayId = getSessionReplayId()

        attachNetworkListener()

        // On a successful fetch, the current remote values become the old side of the comparison,
        // so onConfigChangedHandler can tell whether the mask level changed.
        configManager.fetchRemoteConfig(context, library) { newSessionReplayConfig ->
            if (newSessionReplayConfig != null) {
                val oldSnapshot =
                    SessionReplayConfig(
                        privacyConfig = remotePrivacyConfig,
                        samplingConfig = remoteSamplingConfig,
                    )
                onConfigChangedHandler(oldSnapshot, newSessionReplayConfig)
            }
        }

        storageCleanup()
        sessionReplayDispatchers.runInBackground {
            sessionReplayServer.setEndpoint(getServerUrl(serverZone))
        }

        // Start the upload pipeline
        uploadPipeline.running = true
        // One coroutine drains the upload channel on the storage dispatcher, while a second runs
        // the upload loop on the network IO dispatcher. The running flag is set before either one
        // starts.
        uploadPipeline.dispatchers.runOnStorage { EventQueueProcessor(uploadPipeline).process() }
        val pipelineDispatchers = uploadPipeline.dispatchers
        pipelineDispatchers.sessionReplay.launch(pipelineDispatchers.networkIODispatcher) { uploadDataCoroutine(uploadPipeline) }

        // Without autoStart the caller must call start; until then isStarted stays false and
        // nothing is recorded.
        if (autoStart) {
            start()
        }
    }

    /**
     * Returns the current screen size in pixels.
     */
    private fun getScreenDimensions(): Point {
        // Gives the full window size in pixels: current window metrics on API 30 and later, and
        // the display's real size, which includes system bars, on older versions.
        val size = Point()
        // getRealSize works with devices which can have cutouts and break fullscreen
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val bounds = windowManager.currentWindowMetrics.bounds
            size.x = bounds.width()
            size.y = bounds.height()
            return size
        }
        @Suppress("DEPRECATION")
        windowManager.defaultDisplay.getRealSize(size)
        return size
    }

    private fun attachNetworkListener() {
        // Sets the throttler's metered state once from the current connection. The listener
        // created next keeps it up to date after each network change.
        unmeteredConnectivityChecker =
            UnmeteredConnectivityChecker(context, sessionReplayLogger).also { checker ->
                bandwidthThrottler.isMetered = !checker.isUnmetered()
            }
        // The callback is set here, but the listener reports nothing until startNetworkListener
        // calls start.
        unmeteredNetworkListener =
            UnmeteredNetworkListener(context, sessionReplayLogger).also { listener ->
                listener.callback = { isUnmetered -> bandwidthThrottler.isMetered = !isUnmetered }
            }
    }

    private fun startNetworkListener() {
        unmeteredNetworkListener.start()
    }

    private fun stopNetworkListener() {
        // Guards against the lateinit not being assigned yet, in which case there is nothing to
        // stop.
        if (::unmeteredNetworkListener.isInitialized) {
            unmeteredNetworkListener.stop()
        }
    }

    // Attach listeners to all root views
    fun attachAllListeners() {
        // Any failure is recorded and logged, so a partial attach does not crash the host app.
        // CancellationException is rethrown so that coroutine cancellation still works.
        try {
            startNetworkListener()
            // The listener covers views added from now on. The loop below replays the root views
            // that already exist, so windows opened before start are also tracked.
            Curtains.onRootViewsChangedListeners.add(onRootViewsChangedListener)

            val rootViews = Curtains.rootViews
            rootViews.forEach { rootView ->
                rootViewAdded(rootView)
            }

            // Registers for lifecycle and memory callbacks only after the views are hooked up.
            // detachAllListeners undoes them in reverse order.
            application.get()?.registerActivityLifecycleCallbacks(this)
            application.get()?.registerComponentCallbacks(this)
        } catch (throwable: Throwable) {
            if (throwable is CancellationException) {
                throw throwable
            }
            Diagnostics.trackError(throwable, "startup")
            sessionReplayLogger.warn { "Failed to attach listeners: ${throwable.message}" }
        }
    }

    fun detachAllListeners() {
        try {
            stopNetworkListener()
            Curtains.onRootViewsChangedListeners.remove(onRootViewsChangedListener)

            // Works on a copy, so the loop does not iterate the live collection while views are
            // being unregistered.
            val rootViews = replayState.trackedViews.toList()
            rootViews.forEach(replayState::unregisterView)

            application.get()?.unregisterComponentCallbacks(this)
            application.get()?.unregisterActivityLifecycleCallbacks(this)
        } catch (throwable: Throwable) {
            if (throwable is CancellationException) {
                throw throwable
            }
            Diagnostics.trackError(throwable, "detach all listeners")
        }
    }

    /**
     * A window that has never been attached has no drawable tree yet. Attaching is put off until
     * its first draw, and the decor view is looked up again at that point because it may not exist
     * earlier.
     */
    private fun rootViewAdded(view: View) {
        val window = view.phoneWindow
        if (window != null) {
            if (view.windowAttachCount == 0) {
                // The root view has not been attached yet, so wait for its first draw
                window.onNextDraw {
                    window.peekDecorView()?.let { decorView ->
                        attachToView(decorView, window)
                    }
                }
            } else {
                val decorView = window.peekDecorView()
                if (decorView != null) {
                    attachToView(decorView, window)
                }
            }
        }
    }

    /**
     * peekDecorView does not create a decor view, so a window that never built one is simply
     * skipped.
     */
    private fun rootViewRemoved(view: View) {
        val window: Window? = view.phoneWindow
        if (window != null) {
            val decorView = window.peekDecorView()
            if (decorView != null) {
                detachFromView(decorView)
            }
        }
    }

    // Attach listeners to single root view
    fun attachToView(
        decorView: View,
        window: Window,
    ) {
        // Draw and layout listeners both lead to submitSnapshot; the debounce queue merges the
        // calls they produce together.
        sessionReplayLogger.debug { "Attaching to view: $decorView" }
        val preDrawListener =
            ViewTreeObserver.OnPreDrawListener {
                onViewUpdatedHandler()
            }
        val globalLayoutListener =
            ViewTreeObserver.OnGlobalLayoutListener {
                onViewUpdatedHandler()
            }
        // The getter builds a new TouchListener on every access, so it is read once, and the same
        // instance is both stored and registered.
        val touchListener = onTouchEventListener
        val viewTreeObserverWindowListeners =
            ViewListenerHolder(
                preDrawListener,
                globalLayoutListener,
                touchListener,
                window,
            )

        // Adding twice is avoided, so every root view appears at most once in the snapshot.
        if (!replayState.trackedViews.contains(decorView)) {
            replayState.trackedViews.add(decorView)
        }
        // The listeners map is the guard against registering twice. Both rootViewAdded paths and
        // the initial replay can reach the same decor view, and this check keeps it to one set of
        // listeners.
        if (!replayState.listeners.containsKey(decorView)) {
            replayState.listeners[decorView] = viewTreeObserverWindowListeners

            decorView.viewTreeObserver.addOnPreDrawListener(preDrawListener)
            decorView.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
            window.touchEventInterceptors.add(touchListener)
        }
    }

    private fun detachFromView(
        decorView: View,
    ) {
        sessionReplayLogger.debug { "Detaching from view: $decorView" }
        replayState.unregisterView(decorView)
    }

    /**
     * Returning true lets the pending draw go ahead; the snapshot is only queued, never taken
     * inline.
     */
    private fun onViewUpdatedHandler(): Boolean {
        submitSnapshot()
        return true
    }

    private val onTouchEventListener: OnTouchEventListener
        get() = TouchListener(this)

    /**
     * Privacy changes run only when the mask level actually differs, and they go to
     * backgroundProcessor to stay ordered with snapshot work. The sampling config is replaced on
     * every call, and the sampler is rebuilt from the resolved rate.
     */
    fun onConfigChangedHandler(
        oldConfig: SessionReplayConfig,
        newConfig: SessionReplayConfig,
    ) {
        if (oldConfig.privacyConfig?.maskLevel != newConfig.privacyConfig?.maskLevel) {
            backgroundProcessor.submit(
                Runnable {
                    remotePrivacyConfig = newConfig.privacyConfig
                    applyPrivacyConfig(getResolvedPrivacyConfig())
                },
            )
        }

        remoteSamplingConfig = newConfig.samplingConfig
        // Builds a new sampler instead of changing the old one, so readers of the field see either
        // the old rate or the new one.
        sampler = SessionSampler(getResolvedSampleRate())
    }

    /**
     * Does nothing when the mask level is unchanged. Otherwise cached view snapshots are evicted,
     * because they were masked at the old level. Flutter views are told the new level on their own
     * dispatcher, and a new snapshot is requested so the change is recorded.
     */
    private fun applyPrivacyConfig(newConfig: PrivacyConfig) {
        if (newConfig.maskLevel == viewCache.privacyConfig.maskLevel) {
            return
        }

        viewCache.privacyConfig = newConfig
        viewCache.snapshotCache.evictAll()

        val maskLevel = newConfig.maskLevel
        if (flutterViewManager.maskLevel != maskLevel) {
            flutterViewManager.maskLevel = maskLevel
            flutterViewManager.scope.launch(flutterViewManager.mainDispatcher) {
                flutterViewManager.updateFlutterConfig(maskLevel)
            }
        }
        submitSnapshot()
    }

    /**
     * The startup coroutine runs on the main thread and, when called from it, begins before start
     * returns.
     */
    fun start() {
        // called on main thread
        launch(Dispatchers.Main.immediate) {
            // Main.immediate runs at once when already on the main thread. The mutex and flag stop
            // start and stop from interleaving.
            StartupCoroutine(this@SessionReplayInternal)()
        }
    }

    /**
     * Runs the stop coroutine the same way as start, so both go through the same main-thread path.
     */
    fun stop() {
        // called on main thread
        launch(Dispatchers.Main.immediate) {
            stopSessionReplayCoroutine(this@SessionReplayInternal)
        }
    }

    /**
     * trySend never blocks the calling UI callback. Its result is not checked, so a request the
     * channel will not take is simply dropped.
     */
    fun submitSnapshot() {
        val task = SnapshotOnUiChange(this)
        // The debouncer waits off the main thread; the views are walked and drawn on it.
        debouncer.snapshotChannel.trySend(ScopedSuspendAction { withContext(Dispatchers.Main) { task() } })
    }

    /**
     * Runs on the main thread. Every visible tracked root view is walked into a ViewNode tree, and
     * all of them are placed under one synthetic root sized to the screen. The result goes to
     * backgroundProcessor so that diffing and storage stay off the UI thread.
     */
    fun captureSnapshot() {
        if (shouldRecord().not()) return

        val start = System.currentTimeMillis()

        val screenSize = getScreenDimensions()
        val visibleRootViews = replayState.trackedViews.filter { it.isVisible() }

        // Each root view gets its own queue. processNext takes from it and adds children, and the
        // first node it returns is the root of that tree.
        val results =
            visibleRootViews.map { rootView ->
                val queue = ArrayDeque<ReplayCallback>()
                try {
                    queue.add(ViewBoundsNode(rootView))
                    var rootNode: ViewNode? = null
                    while (queue.isNotEmpty()) {
                        val node = snapshot.processNext(queue)
                        if (rootNode == null) {
                            rootNode = node
                        }
                    }
                    if (rootNode != null) {
                        Result.success(rootNode)
                    } else {
                        // A walk that yields no node counts as a failure, just like a thrown
                        // exception.
                        Result.failure<ViewNode>(EmptySnapshotException())
                    }
                } catch (throwable: Throwable) {
                    Diagnostics.trackError(throwable, "Snapshot.create")
                    Result.failure<ViewNode>(throwable)
                }
            }

        // If any root view failed, the whole capture is dropped and a new one is queued, so a
        // partial screen is never recorded.
        val failure = results.firstOrNull { it.isFailure }
        if (failure != null) {
            val snapshotDuration = System.currentTimeMillis() - start
            sessionReplayLogger.warn { "Snapshot failed after ${snapshotDuration}ms: ${failure.exceptionOrNull()}" }

            submitSnapshot()
            return
        }

        // Every root view becomes a child of the synthetic root, and each points to the next one.
        // With views A, B and C, A.nextId is B's node id, B.nextId is C's, and C.nextId is null.
        val rootId = ElementNode.rootId
        val viewNodes = results.mapNotNull { it.getOrNull() }
        viewNodes.forEachIndexed { index, viewNode ->
            viewNode.parentId = ElementNode.rootId
            viewNode.nextId = viewNodes.getOrNull(index + 1)?.nodeId
        }
        val rootNode =
            ViewNode(
                rootId,
                SR_ROOT,
                false,
                null,
                0,
                0,
                0.0f,
                screenSize.x,
                screenSize.y,
                0,
                0,
                null,
                null,
                viewNodes.toMutableList(),
                false,
                null,
                // The root is neither zoomed nor faded.
                null,
                null,
            )

        // Capture timings are added up only when the NodeCounter logger accepts debug output.
        val timeToCreateSnapshot = System.currentTimeMillis() - start
        if (NodeCounter.logger?.isLoggable(Logger.LogMode.DEBUG) ?: false) {
            NodeCounter.ratio += timeToCreateSnapshot.toFloat()
            NodeCounter.count++
        }
        sessionReplayLogger.debug { "Snapshot captured in ${timeToCreateSnapshot}ms" }

        // Exceptions are caught inside the task, so a bad snapshot is logged instead of reaching
        // the executor.
        backgroundProcessor.submit(
            Runnable {
                try {
                    processSnapshot(rootNode, start, screenSize)
                } catch (throwable: Throwable) {
                    Diagnostics.trackError(throwable, "submitSnapshot")
                    sessionReplayLogger.error(throwable) { "Failed to process snapshot" }
                }
            },
        )
    }

    /**
     * Diffs the new tree against the last recorded root and emits one mutation event with added
     * nodes, removed nodes, attribute changes and new image CSS. It returns without storing
     * anything when there is no earlier root or nothing changed.
     */
    private fun incrementalSnapshot(
        newRootNode: ViewNode,
        start: Long,
    ) {
        val prevRootNode = replayState.rootNode ?: return

        val prevList = listOf(prevRootNode)

        val newAttributes = mutableListOf<IdentifiedImage>()
        // A working copy. previousSnapshotAttributes is replaced only after the event is stored,
        // so an early return leaves the last recorded state untouched.
        val newSnapshotAttributes = previousSnapshotAttributes.toMutableMap()

        sessionReplayLogger.debug { "Creating incremental snapshot" }
        val newList = listOf(newRootNode)
        val diffBuilder = EventQueues()
        ViewNodeDiffer.diffChildren(prevList.toMutableList(), newList.toMutableList(), diffBuilder)
        val (addedViews, removedViews, updatedViews) =
            Triple(diffBuilder.events, diffBuilder.pending, diffBuilder.sent)

        if (addedViews.isEmpty() && removedViews.isEmpty() && updatedViews.isEmpty()) {
            sessionReplayLogger.debug { "No view changes detected" }
            return
        }

        // With transform on, the node goes through the CSS builder, which records its attributes.
        // Otherwise the raw node is sent and its attributes are built separately, so later diffs
        // have a baseline.
        val adds =
            addedViews.map {
                this@SessionReplayInternal.let { replay ->
                    val finalNode: EventIdType =
                        if (replay.internalOptions.transform == true) {
                            replay.transformer.buildNode(it, newAttributes, false, newSnapshotAttributes)
                        } else {
                            newSnapshotAttributes[it.nodeId] =
                                replay.transformer.buildAttributes(it, newAttributes)
                            it
                        }

                    NodeAddition(
                        node = finalNode,
                        parentId = it.parentId ?: ElementNode.bodyId,
                        nextParentId = it.nextId,
                    )
                }
            }

        val removes =
            removedViews.map {
                newSnapshotAttributes.remove(it.nodeId)
                ParentedNodeId(it.nodeId, it.parentId)
            }

        val updates = mutableListOf<EventRecord>()
        updatedViews.forEach {
            val old = it.first
            val new = it.second
            // The old attributes are what was last emitted for this id. If there is no entry, they
            // are rebuilt from the old node without collecting images.
            val oldSnapshotAttributes =
                previousSnapshotAttributes[new.nodeId] ?: transformer.buildAttributes(old, mutableListOf())
            val updatedAttributes = transformer.buildAttributes(new, newAttributes)

            val diffs = mutableMapOf<String, Any?>()

            // A key goes into the diff when its value changed, and an old non-null key missing
            // from the new set is sent as null. Old {a=1,b=2} and new {a=1,c=3} give {c=3,b=null}.
            updatedAttributes.forEach { (key, value) ->
                if (oldSnapshotAttributes[key] != value) {
                    diffs[key] = value
                }
            }
            oldSnapshotAttributes.filterValues { it != null }.keys
                .minus(updatedAttributes.keys)
                .forEach { diffs[it] = null }
            newSnapshotAttributes[new.nodeId] = updatedAttributes
            // Nodes whose attributes are unchanged add no entry.
            if (diffs.isNotEmpty()) { // to avoid emitting a useless event
                updates.add(
                    EventRecord(
                        id = new.nodeId,
                        attributes = LinkedHashMap(diffs),
                    ),
                )
            }
        }

        // Each image key is emitted once per full snapshot. A new key becomes a CSS text node
        // under parent 1, the style element id that fullSnapshot creates.
        val adds2 =
            newAttributes.mapNotNull { imageAttributes ->
                if (!existingImageIdentifiers.contains(imageAttributes.key)) {
                    existingImageIdentifiers.add(imageAttributes.key)
                    val nodeId = NodeIdGenerator.nextId()
                    val jsString = transformer.buildImageCss(imageAttributes.image, imageAttributes.key)
                    val styleNode =
                        TextNode(
                            textContent = jsString,
                            id = nodeId,
                        )
                    NodeAddition(
                        node = styleNode,
                        parentId = 1,
                        nextParentId = null,
                    )
                } else {
                    null
                }
            }

        // The tree diff can report changes that still produce nothing to record, for example
        // updates with equal attributes, so this is checked a second time.
        if (adds.isEmpty() && removes.isEmpty() && updates.isEmpty() && adds2.isEmpty()) {
            sessionReplayLogger.debug { "No incremental changes to record" }
            return
        }

        val data =
            MutationEvent(
                adds = adds + adds2,
                removes = removes,
                attributes = updates,
            )

        val snapshotData =
            MutationEvent2(
                data,
                start,
                snapshotSequence.incrementAndGet(),
            )

        // Pretty-printed payload logging needs both logPayloads and pack to be set.
        if (internalOptions.logPayloads && internalOptions.pack) {
            logger?.debug(prettyGson.toJson(snapshotData))
        }
        val events = listOf(snapshotData)
        storeEventsForSession(events)

        previousSnapshotAttributes.apply {
            clear()
            putAll(newSnapshotAttributes)
        }
    }

    /**
     * Emits a meta event with the screen size, then a full snapshot, and resets the image and
     * attribute baselines that later incremental snapshots diff against.
     */
    private fun fullSnapshot(
        rootNode: ViewNode,
        screenSize: Point,
        start: Long,
    ) {
        sessionReplayLogger.debug { "Creating full snapshot" }

        val metaEvent =
            MetaEvent(
                screenSize.x,
                screenSize.y,
                start,
                "android://${context.packageName}",
                snapshotSequence.incrementAndGet(),
            )

        sessionReplayLogger.debug { "Meta event: ${eventToJson(metaEvent)}" }

        // Clearing these first makes the full snapshot carry every image and every attribute
        // again.
        existingImageIdentifiers.clear()
        previousSnapshotAttributes.clear()

        val newAttributes = mutableListOf<IdentifiedImage>()
        val transformedNode = transformer.buildNode(rootNode, newAttributes, true, previousSnapshotAttributes)

        // Joins the CSS of all distinct images into one stylesheet text.
        val jsString =
            newAttributes.mapNotNull { imageAttributes ->
                if (!existingImageIdentifiers.contains(imageAttributes.key)) {
                    existingImageIdentifiers.add(imageAttributes.key)
                    transformer.buildImageCss(imageAttributes.image, imageAttributes.key)
                } else {
                    null
                }
            }.joinToString("\n")
        // With transform on, the tree is wrapped in an html element whose head holds a style
        // element with id 1 containing the stylesheet, and whose body holds the transformed tree.
        // Otherwise the raw ViewNode tree is sent.
        val customNode: EventIdType =
            if (internalOptions.transform == true) {
                val styleNode =
                    TextNode(
                        textContent = jsString,
                        id = NodeIdGenerator.nextId(),
                    )
                val headNode =
                    ElementNode(
                        tagName = "head",
                        id = NodeIdGenerator.nextId(),
                        childNodes =
                            listOf(
                                ElementNode(
                                    tagName = "style",
                                    id = 1,
                                    childNodes = listOf(styleNode),
                                ),
                            ),
                    )
                val bodyNode =
                    ElementNode(
                        tagName = "body",
                        id = ElementNode.bodyId,
                        childNodes = listOf(transformedNode),
                    )
                ElementNode(
                    tagName = "html",
                    id = NodeIdGenerator.nextId(),
                    childNodes = listOf(headNode, bodyNode),
                )
            } else {
                rootNode
            }

        // The sequence number taken here comes after the meta event's, so the two are stored in
        // order.
        val snapshotData =
            FullSnapshotEvent(
                customNode,
                start,
                snapshotSequence.incrementAndGet(),
                NodeIdGenerator.nextId(),
            )

        if (internalOptions.logPayloads && internalOptions.pack) {
            logger?.debug(prettyGson.toJson(snapshotData))
        }

        // Store the events and remember the screen size under the same lock
        val sendDiagnostics =
            synchronized(replayState) {
                val events = listOf(metaEvent, snapshotData)
                storeEventsForSession(events)
                replayState.lastPosition = screenSize
                diagnosticsSent.compareAndSet(false, true)
            }

        if (sendDiagnostics) {
            logDiagnosticsSnapshot()
        }
    }

    /**
     * Drops stale captures. Otherwise it post-processes the tree, optionally logs slow attributes,
     * and picks incremental or full. The new tree is then kept as the base for the next diff.
     */
    private fun processSnapshot(
        viewNodeTree: ViewNode,
        start: Long,
        screenSize: Point,
    ) {
        val timeToCreateSnapshot = System.currentTimeMillis() - start

        sessionReplayLogger.debug { "Processing snapshot ${timeToCreateSnapshot}ms after capture" }

        // A capture that waited more than 500 ms is dropped, since a newer one is usually on its
        // way.
        if (timeToCreateSnapshot > MAX_SNAPSHOT_TIME_MS) {
            sessionReplayLogger.debug { "Skipping stale snapshot (${timeToCreateSnapshot}ms)" }
            return
        }

        postProcessSnapshot(viewNodeTree)

        if (NodeCounter.logger?.isLoggable(Logger.LogMode.DEBUG) ?: false) {
            NodeCounter.countNodes(viewNodeTree)
            // Every 50th snapshot logs the five attributes with the highest total time, with their
            // average cost per sample.
            if (++NodeCounter.sequence % 50 == 0) {
                val sortedAttrs =
                    NodeCounter.nodeCounts.values.sortedByDescending { it.timestamp }

                NodeCounter.logger?.debug { "Slowest view attributes:" }
                for (index in 0 until minOf(5, sortedAttrs.size)) {
                    val attr = sortedAttrs[index]
                    val averageTime = attr.timestamp / attr.count
                    NodeCounter.logger?.debug { "$attr: ${averageTime}ms average" }
                }
            }
        }

        val lastViewNodeTree = replayState.rootNode
        // Incremental only when a full snapshot has been stored since the last reset and the
        // screen size is unchanged. Rotation, a reset or a discard forces a full snapshot.
        if (lastViewNodeTree != null && replayState.pending && screenSize == replayState.lastPosition) {
            incrementalSnapshot(viewNodeTree, start)
        } else {
            fullSnapshot(viewNodeTree, screenSize, start)
        }

        replayState.rootNode = viewNodeTree
    }

    /**
     * Post-processes every node, depth first, using the view cache and its current privacy config.
     */
    private fun postProcessSnapshot(viewNodeTree: ViewNode) {
        viewNodeTree.postProcess(viewCache, sessionReplayLogger)

        viewNodeTree.children.forEach {
            postProcessSnapshot(it)
        }
    }

    /**
     * Checks the available system memory and updates the low memory mode accordingly.
     * When the memory state cannot be determined, the current mode is kept.
     */
    private fun checkMemory() {
        // If the application reference or the service is missing, the state is UNKNOWN, and the
        // flag keeps its value instead of being guessed.
        val context = application.get()
        val systemService = context?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        val mode =
            if (systemService == null) {
                MemoryState.UNKNOWN
            } else {
                val memInfo = ActivityManager.MemoryInfo()
                systemService.getMemoryInfo(memInfo)
                if (memInfo.lowMemory) MemoryState.LOW else MemoryState.OK
            }

        lowMemoryMode =
            when (mode) {
                MemoryState.UNKNOWN -> lowMemoryMode
                MemoryState.LOW -> true
                MemoryState.OK -> false
            }
    }

    /**
     * Schedules a diagnostics event with memory, storage, configuration and device details.
     */
    private fun logDiagnosticsSnapshot() {
        // Runs after DIAGNOSTICS_DELAY_MS and checks shouldRecord again at that moment, because
        // recording may have stopped during the delay.
        backgroundProcessor.schedule(
            Runnable {
                try {
                    if (shouldRecord().not()) return@Runnable

                    val diagnosticsSnapshot = createDiagnosticsSnapshot()
                    val diagnosticsJson = CustomData(diagnosticsSnapshot)
                    val diagnosticsData =
                        CustomRREvent(
                            System.currentTimeMillis(),
                            snapshotSequence.incrementAndGet(),
                            diagnosticsJson,
                        )
                    val events = listOf(diagnosticsData)
                    storeEventsForSession(events)
                } catch (throwable: Throwable) {
                    sessionReplayLogger.error(throwable) { "Failed to record diagnostics snapshot" }
                }
            },
            DIAGNOSTICS_DELAY_MS,
            TimeUnit.MILLISECONDS,
        )
    }

    /**
     * Trims stored replay data to the limit on a background dispatcher. Called from bootstrap and
     * on every session reset.
     */
    private fun storageCleanup() {
        sessionReplayDispatchers.runInBackground {
            StorageLimitTrimmer(this@SessionReplayInternal).trimStorage()
        }
    }

    /**
     * Capture is on unless remote config explicitly turns it off.
     */
    fun getResolvedCaptureEnabled(): Boolean {
        return remoteSamplingConfig?.captureEnabled ?: true
    }

    /**
     * The mask level comes from remote first, then local, then MEDIUM. Only the mask level is
     * carried into the result.
     */
    private fun getResolvedPrivacyConfig(): PrivacyConfig {
        val maskLevel = remotePrivacyConfig?.maskLevel ?: privacyConfig.maskLevel ?: MaskLevel.MEDIUM
        return PrivacyConfig(maskLevel = maskLevel)
    }

    /**
     * The remote rate wins over the constructor rate, for example remote 0.5 over local 0.0.
     */
    fun getResolvedSampleRate(): Double {
        return remoteSamplingConfig?.sampleRate ?: sampleRate.toDouble()
    }

    /**
     * Drops everything while opted out. Until a full snapshot has been seen, plugin, custom and
     * incremental events are filtered out, so a replay never begins with changes that have no
     * base.
     */
    fun storeEventsForSession(events: List<RRWebEvent>) {
        if (optOut) return

        // The filter has a side effect: a full snapshot sets pending, so events after it in the
        // same list pass. [Meta, FullSnapshot] passes whole; an incremental sent before any full
        // snapshot is dropped.
        val filteredEvents =
            events.filter { event ->
                if (!replayState.pending && event.type == RRWebEventType.FullSnapshot.value) {
                    replayState.pending = true
                }

                replayState.pending || !GATED_UNTIL_FULL_SNAPSHOT.contains(event.type)
            }
        // optOut is checked again because it can change while the filter runs.
        if (filteredEvents.isNotEmpty() && !optOut) {
            filteredEvents.forEach { event ->
                uploadPipeline.uploadChannel.trySend(WriteQueueMessage(SdkEvent.WRITE, event))
            }
        }
    }

    /**
     * For example, device "d1" with session "42" gives "d1/42".
     */
    private fun getSessionReplayId(): String? {
        return if (deviceId != null) {
            "$deviceId/$customSessionId"
        } else {
            null
        }
    }

    /**
     * Checks in order: started, memory, remote capture flag, opt-out, device id, session id,
     * sampling. The first failing check logs why and returns false.
     */
    fun shouldRecord(): Boolean {
        if (!isStarted.get()) {
            sessionReplayLogger.debug { "Not recording: session replay is not started" }
            return false
        }

        if (lowMemoryMode) {
            sessionReplayLogger.debug { "Not recording: low memory mode" }
            return false
        }

        if (!getResolvedCaptureEnabled()) {
            sessionReplayLogger.debug { "Not recording: capture disabled by remote config" }
            return false
        }

        // The opt-out message is logged only when the session id is valid.
        if (optOut) {
            if (isSessionIdValid()) {
                sessionReplayLogger.debug { "Not recording: opted out of session $customSessionId" }
            }
            return false
        }

        if (deviceId == null) {
            sessionReplayLogger.debug { "Not recording: device id is missing" }
            return false
        }

        if (!isSessionIdValid()) {
            sessionReplayLogger.warn { "Not recording: invalid session id" }
            return false
        }

        if (!sampler.isSampled(customSessionId)) {
            sessionReplayLogger.debug { "Not recording: session $customSessionId is not sampled" }
            return false
        }

        return true
    }

    private fun isSessionIdValid(): Boolean {
        // A numeric id must be above zero, so "0" and "-1" fail. A non-numeric id counts as valid
        // as long as it has characters.
        return customSessionId.toLongOrNull()?.let { it > 0 } ?: (customSessionId.isNotEmpty())
    }

    /**
     * Only asks the pipeline to flush. Actual sending happens in the upload coroutine.
     */
    private fun uploadReplayEvents() {
        try {
            uploadPipeline.uploadChannel.trySend(WriteQueueMessage(SdkEvent.FLUSH, null))
        } catch (throwable: Throwable) {
            Diagnostics.trackError(throwable, "uploadReplayEvents")
            sessionReplayLogger.error(throwable) { "Failed to upload replay events" }
        }
    }

    /**
     * Clearing pending means gated events are dropped until the next full snapshot, and the
     * DISCARD message tells the pipeline to drop what it holds.
     */
    private fun discardQueuedReplay() {
        synchronized(replayState) {
            replayState.pending = false
        }
        uploadPipeline.uploadChannel.trySend(WriteQueueMessage(SdkEvent.DISCARD, null))
    }

    /**
     * Starts a new replay session for the current ids. It retries leaving low memory mode, stops
     * WebView and Flutter monitoring, fetches config again, trims and clears storage, recomputes
     * the id, clears pending so the next capture is full, and refreshes the endpoint.
     */
    private fun resetSessionReplaySession() {
        diagnosticsSent.set(false)

        // This is the only place low memory mode can end, and the check happens only when the mode
        // is already on.
        if (lowMemoryMode) {
            checkMemory()
            if (!lowMemoryMode) {
                sessionReplayLogger.info { "Exiting low memory mode" }
            }
        }

        webViewManager.scope.launch(webViewManager.mainDispatcher) {
            webViewManager.stopMonitoring()
        }
        flutterViewManager.scope.launch(flutterViewManager.mainDispatcher) {
            flutterViewManager.stopMonitoring()
        }

        configManager.fetchRemoteConfig(context, library) { newSessionReplayConfig ->
            if (newSessionReplayConfig != null) {
                val oldSnapshot =
                    SessionReplayConfig(
                        privacyConfig = remotePrivacyConfig,
                        samplingConfig = remoteSamplingConfig,
                    )
                onConfigChangedHandler(oldSnapshot, newSessionReplayConfig)
            }
        }

        storageCleanup()
        // The new session's events go to a block named after it.
        sessionReplayDispatchers.runOnStorage { StorageClearCoroutine(this@SessionReplayInternal).clear() }
        sessionReplayId = getSessionReplayId()

        // Reset under the lock, so a full snapshot that is being stored cannot interleave with it.
        synchronized(replayState) {
            replayState.pending = false
        }

        sessionReplayDispatchers.runInBackground {
            sessionReplayServer.setEndpoint(getServerUrl(serverZone))
        }

        // Queues a capture right away so the new session starts with a full snapshot.
        if (isStarted.get() && shouldRecord()) {
            submitSnapshot()
        }
    }

    override fun onActivityCreated(
        activity: Activity,
        savedInstanceState: Bundle?,
    ) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    /**
     * Returning to an activity marks all Flutter and WebView work as completed.
     */
    override fun onActivityResumed(activity: Activity) {
        flutterViewManager.markAllCompleted()
        webViewManager.markAllCompleted()
    }

    override fun onActivitySaveInstanceState(
        activity: Activity,
        outState: Bundle,
    ) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    /**
     * Compares the current window size with the one stored with the last full snapshot. A change,
     * or no earlier snapshot, marks the WebView and Flutter work as completed.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        val newSize = getScreenDimensions()
        val lastRecordedSize = synchronized(replayState) { replayState.lastPosition }
        if (lastRecordedSize == null || lastRecordedSize.x != newSize.x || lastRecordedSize.y != newSize.y) {
            flutterViewManager.markAllCompleted()
            webViewManager.markAllCompleted()
        }
    }

    override fun onLowMemory() {
    }

    /**
     * Only a level at or above TRIM_MEMORY_RUNNING_CRITICAL, while not already in low memory mode,
     * triggers a check. Entering the mode evicts the snapshot cache on the background thread.
     */
    override fun onTrimMemory(level: Int) {
        if (!lowMemoryMode && level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            checkMemory()
            if (lowMemoryMode) {
                sessionReplayLogger.info { "Entering low memory mode" }
                backgroundProcessor.submit(Runnable { viewCache.snapshotCache.evictAll() })
            }
        }
    }

    fun getCustomSessionId(): String = customSessionId

    /**
     * Setting the same id again does nothing, so no new session is started.
     */
    fun setCustomSessionId(id: String) {
        if (id == customSessionId) {
            return
        }
        customSessionId = id
        resetSessionReplaySession()
    }

    fun getDeviceId(): String? = deviceId

    /**
     * Clearing the device id also discards the queued replay, since events without a device id
     * have no session to belong to. The reset then runs in either case.
     */
    fun setDeviceId(deviceId: String?) {
        if (deviceId == this.deviceId) {
            return
        }
        this.deviceId = deviceId
        if (deviceId == null) {
            backgroundProcessor.submit(Runnable { discardQueuedReplay() })
        }
        resetSessionReplaySession()
    }

    fun getOptOut(): Boolean = optOut

    /**
     * Opting out discards queued data and stops there. Opting back in while started queues a
     * snapshot; because pending was cleared, that snapshot is full.
     */
    fun setOptOut(optOut: Boolean) {
        if (this.optOut != optOut) {
            this.optOut = optOut
            if (optOut) {
                backgroundProcessor.submit(Runnable { discardQueuedReplay() })
                return
            }
            if (isStarted.get()) {
                submitSnapshot()
            }
        }
    }

    /**
     * Null arguments mean "leave unchanged", so this method cannot clear the device id. When both
     * ids change, only one reset runs.
     */
    fun setSessionAndDeviceId(
        sessionId: Long? = null,
        deviceId: String? = null,
    ) {
        val newSessionId =
            sessionId?.let {
                val customSessionIdString = sessionId.toString()
                if (customSessionIdString != customSessionId) {
                    customSessionId = customSessionIdString
                    customSessionIdString
                } else {
                    null
                }
            }
        val newDeviceId =
            deviceId?.let {
                if (it != this.deviceId) {
                    this.deviceId = deviceId
                    deviceId
                } else {
                    null
                }
            }
        if (newSessionId != null || newDeviceId != null) {
            resetSessionReplaySession()
        }
    }

    /**
     * A non-numeric custom id gives -1.
     */
    fun getSessionId(): Long {
        return customSessionId.toLongOrNull() ?: -1L
    }

    fun setSessionId(sessionId: Long) {
        setCustomSessionId(sessionId.toString())
    }

    /**
     * Gathers heap, storage, configuration, queue and upload figures for the diagnostics event. It
     * runs on backgroundProcessor.
     */
    private fun createDiagnosticsSnapshot(): Diagnostics.DiagnosticsSnapshot {
        val runtime = Runtime.getRuntime()
        val maxMemory = runtime.maxMemory()
        // Free heap is the maximum minus what is in use. With max 256 MB, total 100 MB and free 40
        // MB, 60 MB is used and 196 MB is available.
        val heapAvailable = runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory())
        val storageUsed = storage.totalStorageSize()
        // 25,000,000 bytes used of 100,000,000 gives 25.0. A limit of zero or less gives 0.0 and
        // avoids dividing by zero.
        val storageLimitUsedPercentage =
            if (storageLimitBytes > 0) {
                (storageUsed.toDouble() / storageLimitBytes) * 100
            } else {
                0.0
            }

        val configSnapshot =
            Diagnostics.ConfigSnapshot(
                getResolvedSampleRate(),
                viewCache.privacyConfig.maskLevel?.name ?: "unknown",
                lowMemoryMode,
                storageLimitBytes,
                bandwidthThrottler.limitBytes,
            )

        // Counts queued files across every stored session, not just the current one. A session
        // with no file list adds zero.
        var queuedFileCount = 0L
        for (sessionId in storage.sessionIds()) {
            queuedFileCount += storage.filesFor(sessionId)?.size?.toLong() ?: 0L
        }
        // A timestamp of zero means nothing has been uploaded yet and is reported as null.
        val lastUploadTimestamp = uploadPipeline.lastSuccessTime.get()

        return Diagnostics.DiagnosticsSnapshot(
            customSessionId,
            library,
            Build.VERSION.SDK_INT,
            isDebuggable,
            qualityProfile.name,
            hardwareInfo.totalMemory,
            hardwareInfo.cores,
            hardwareInfo.screenWidth,
            hardwareInfo.screenHeight,
            Build.MANUFACTURER,
            configSnapshot,
            storageUsed,
            storageLimitUsedPercentage,
            maxMemory,
            heapAvailable,
            queuedFileCount,
            if (lastUploadTimestamp > 0L) lastUploadTimestamp else null,
            uploadPipeline.failureCount.get(),
            uploadPipeline.quotaExceededCount.get(),
            Diagnostics.lastError,
            bandwidthThrottler.isThrottled(),
            bandwidthThrottler.throttledCount,
        )
    }

    fun eventToJson(event: RRWebEvent): String = gson.toJson(event)

    /**
     * Returns an empty map unless recording is allowed right now and a replay id exists.
     */
    fun getSessionReplayProperties(): Map<String, Any> {
        // May be null if deviceId or sessionId is missing
        val sessionReplayId = sessionReplayId

        return buildMap {
            if (shouldRecord() && sessionReplayId != null) {
                put(AMPLITUDE_SR_ID, sessionReplayId)
            }
        }
    }

    /**
     * Logs the ViewNode tree as indented text. Depth 0 has no prefix, depth 1 gets "|-- ", and
     * depth 2 gets "|  |-- ".
     */
    fun logRRMobileViewNodeHierarchy(rootNode: ViewNode) {
        fun traverseNode(
            node: ViewNode,
            depth: Int = 0,
        ): String {
            val prefix =
                if (depth > 0) {
                    "|  ".repeat(depth - 1) + "|-- "
                } else {
                    ""
                }
            val selfInfo = "$prefix- ${node.type} (id: ${node.nodeId}, width: ${node.width}, height: ${node.height})"

            val childrenInfo =
                node.children.joinToString("\n") { child ->
                    traverseNode(child, depth + 1)
                }

            return if (childrenInfo.isNotEmpty()) "$selfInfo\n$childrenInfo" else selfInfo
        }

        val hierarchy = traverseNode(rootNode)
        sessionReplayLogger.debug { hierarchy }
    }

    /**
     * Logs the live Android view tree with ids and visibility, one indent step per level.
     */
    fun logViewHierarchy(rootView: View) {
        fun traverseViewHierarchy(
            view: View,
            depth: Int = 0,
        ): String {
            val indent = "|  ".repeat(depth)
            val viewInfo = "$indent- ${view.javaClass.simpleName} (id: ${view.id}, visible: ${view.visibility == View.VISIBLE})"

            val childInfo =
                if (view is ViewGroup) {
                    (0 until view.childCount).joinToString("\n") { index ->
                        val child = view.getChildAt(index)
                        traverseViewHierarchy(child, depth + 1)
                    }
                } else {
                    ""
                }

            return if (childInfo.isNotEmpty()) "$viewInfo\n$childInfo" else viewInfo
        }

        val hierarchy = traverseViewHierarchy(rootView)
        sessionReplayLogger.debug { hierarchy }
    }

    /**
     * Checks shouldRecord on the caller's thread, then stores on backgroundProcessor so the events
     * are ordered with snapshot events.
     */
    fun storeEventsForSessionInBackgroundQueue(events: List<RRWebEvent>) {
        if (shouldRecord()) {
            backgroundProcessor.submit(Runnable { storeEventsForSession(events) })
        }
    }

    /**
     * Records a console-style plugin event, capped per session and device pair. The counting runs
     * on backgroundProcessor, so the count and the store happen in the same order as the calls.
     */
    fun recordLog(
        level: RecordLogLevel,
        message: String?,
        timestamp: Long = System.currentTimeMillis(),
    ) {
        if (shouldRecord().not()) return

        backgroundProcessor.submit(
            Runnable {
                val currentLogIdentifier = RecordLogIdentifier(customSessionId, deviceId)
                // A new session or device id starts the count again at zero.
                if (lastLogIdentifier != currentLogIdentifier) {
                    recordLogCount.set(0)
                    lastLogIdentifier = currentLogIdentifier
                }

                val newCount = recordLogCount.getAndIncrement()
                // getAndIncrement returns the count before it goes up. With a threshold of 3, logs
                // 0, 1 and 2 are kept and every later log is dropped.
                if (newCount >= recordLogOptions.logCountThreshold) {
                    sessionReplayLogger.debug {
                        "Log limit of ${recordLogOptions.logCountThreshold} reached for session $customSessionId"
                    }
                    return@Runnable
                }

                // The message is cut to maxMessageLength characters. A null message becomes the
                // text "null".
                val truncatedMessage = message?.take(recordLogOptions.maxMessageLength) ?: "null"

                val args = listOf(truncatedMessage)
                val payload = RRConsolePayload(level.rawValue, args)

                val logEvent = ConsolePluginData(payload)

                val eventData =
                    PluginEvent(
                        timestamp,
                        logEvent,
                        snapshotSequence.incrementAndGet(),
                    )

                storeEventsForSession(listOf(eventData))
            },
        )
    }

    /**
     * Does nothing while opted out or while remote config turns capture off.
     */
    fun flush() {
        if (optOut || !getResolvedCaptureEnabled()) return
        backgroundProcessor.submit(Runnable { uploadReplayEvents() })
    }

    /**
     * Unhooks the views first, then closes both pipeline channels, stops the pipeline and the
     * cache, shuts down the executor, so later submits are discarded, and finally cancels every
     * coroutine of this scope.
     */
    fun shutdown() {
        sessionReplayLogger.logger?.debug("shutdown")
        detachAllListeners()
        uploadPipeline.retryChannel.close()
        uploadPipeline.uploadChannel.close()
        uploadPipeline.running = false
        viewCache.shutdown()
        backgroundProcessor.shutdown()
        cancel()
    }

    companion object {
        /**
         * Decimal megabytes, used to turn storageLimitMB into bytes.
         */
        private const val MB_TO_BYTES = 1000 * 1000L

        // Lower bound for the storage limit (90 MiB)
        private const val MIN_STORAGE_LIMIT_BYTES = 90 * 1024 * 1024L

        /**
         * Type name of the synthetic node that holds all root views in captureSnapshot.
         */
        const val SR_ROOT = "sr_root"

        const val DATA_BLOCK_STORAGE_KEY = "replay-sequence"
        const val DATA_BLOCK_URI_VERSION = "v2"

        private const val DEBOUNCER_DELAY_MS = 100L

        private const val DIAGNOSTICS_DELAY_MS = 1000L

        // Event types that are dropped until a full snapshot has been stored
        private val GATED_UNTIL_FULL_SNAPSHOT =
            setOf(
                RRWebEventType.Plugin.value,
                RRWebEventType.Custom.value,
                RRWebEventType.IncrementalSnapshot.value,
            )

        /**
         * Key under which getSessionReplayProperties reports the replay id.
         */
        private const val AMPLITUDE_SR_ID = "[Amplitude] Session Replay ID"

        /**
         * Snapshots older than this when processed are skipped.
         */
        private const val MAX_SNAPSHOT_TIME_MS: Long = 500

        /**
         * Endpoints used by getServerUrl when no explicit server URL is set.
         */
        private const val DEFAULT_URL = "https://api-sr.amplitude.com/sessions/v2/track"
        private const val EU_URL = "https://api-sr.eu.amplitude.com/sessions/v2/track"
        private const val CONSOLE_PLUGIN_NAME = "rrweb/console@1"
    }
}
