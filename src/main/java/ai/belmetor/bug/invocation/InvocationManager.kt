package ai.belmetor.bug.invocation

import ai.belmetor.bug.CoreEventReceiver
import ai.belmetor.bug.SdkStateManager
import ai.belmetor.bug.invocation.invocationdialog.PromptOptionsStore
import ai.belmetor.bug.invocation.invoker.FloatingButtonInvoker
import ai.belmetor.bug.invocation.invoker.GestureInvoker
import ai.belmetor.bug.invocation.invoker.ScreenshotInvoker
import ai.belmetor.bug.invocation.invoker.ShakeInvoker
import ai.belmetor.bug.invocation.invoker.ThreeFingerSwipeInvoker
import ai.belmetor.bug.invocation.invoker.TwoFingerSwipeInvoker
import ai.belmetor.bug.ui.promptoptions.PromptOptionsManager
import ai.belmetor.bug.utils.ScreenshotCaptor
import ai.belmetor.library.Belmetor
import ai.belmetor.library._InstabugActivity
import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.core.eventbus.CurrentActivityLifeCycleEventBus
import ai.belmetor.library.core.plugin.PluginPromptOption
import ai.belmetor.library.core.plugin.PluginRegistry
import ai.belmetor.library.invocation.BelmetorInvocationEvent
import ai.belmetor.library.invocation.InvocationManagerContract
import ai.belmetor.library.invocation.util.BelmetorFloatingButtonEdge
import ai.belmetor.library.settings.SdkSettings
import ai.belmetor.library.settings.SettingsManager
import ai.belmetor.library.tracking.ActivityLifeCycleEvent
import ai.belmetor.library.tracking.BelmetorInternalTrackingDelegate
import ai.belmetor.library.util.threading.PoolProvider
import android.net.Uri

/**
 * Runs the invokers for the host's invocation events while a session runs and invocation is on,
 * and opens the SDK when one of them fires: a report starts on the current screen and the prompt
 * shows the options of the registered plugins. The running invokers follow the app's activities
 * (the floating button moves to the one in front); the SDK's own screens get none.
 */
class InvocationManager private constructor() : InvocationManagerContract, InvocationListener {

    class FloatingButtonConfig {
        @JvmField
        var edge: BelmetorFloatingButtonEdge = BelmetorFloatingButtonEdge.RIGHT

        /** Distance from the top, in pixels. */
        @JvmField
        var margin: Int = 250
    }

    class InvocationSettings {
        private val floatingButtonConfig = FloatingButtonConfig()

        fun getFloatingButtonConfig(): FloatingButtonConfig = floatingButtonConfig
    }

    private val invocationSettings = InvocationSettings()
    private val invokers = mutableListOf<GestureInvoker<*>>()

    @Volatile
    private var invocationOn = true

    @Volatile
    private var sessionRunning = false

    @Volatile
    private var lastUsedInvoker: GestureInvoker<*>? = null

    @Volatile
    private var currentInvoker: GestureInvoker<*>? = null

    init {
        CurrentActivityLifeCycleEventBus.subscribe { event ->
            if (BelmetorInternalTrackingDelegate.getInstance().currentRealActivity is _InstabugActivity) return@subscribe
            when (event) {
                ActivityLifeCycleEvent.RESUMED -> getInvokers().forEach { it.activate() }
                ActivityLifeCycleEvent.PAUSED -> getInvokers().forEach { it.deactivate() }
                else -> Unit
            }
        }
    }

    fun getInvocationSettings(): InvocationSettings = invocationSettings

    /**
     * The host's invocation events, SHAKE unless it set others.
     */
    fun getCurrentInvocationEvents(): Array<BelmetorInvocationEvent>? = SdkSettings.getInstance().invocationEvents

    fun getLastUsedInvoker(): GestureInvoker<*>? = lastUsedInvoker

    fun getCurrentInvoker(): GestureInvoker<*>? = currentInvoker

    fun setLastUsedInvoker(invoker: GestureInvoker<*>?) {
        lastUsedInvoker = invoker
    }

    fun setCurrentInvoker(invoker: GestureInvoker<*>?) {
        currentInvoker = invoker
    }

    /**
     * An invoker that asked for the SDK and was acknowledged becomes the last used one.
     */
    fun handleInvocation(invoker: GestureInvoker<*>?) {
        setLastUsedInvoker(invoker)
    }

    fun getInvokers(): List<GestureInvoker<*>> = synchronized(invokers) { invokers.toList() }

    fun handleSessionStarted() {
        sessionRunning = true
        if (invocationOn) startInvokers()
    }

    fun handleSessionFinished() {
        sessionRunning = false
        stopInvokers()
    }

    override fun switchOnInvocation() {
        invocationOn = true
        if (sessionRunning) startInvokers()
    }

    override fun switchOffInvocation() {
        invocationOn = false
        stopInvokers()
    }

    /**
     * Touch events of the current screen, handed to every running invoker.
     */
    fun dispatchTouch(event: Any?) {
        getInvokers().forEach { it.onTouch(event) }
    }

    private fun startInvokers() {
        val context = Belmetor.getApplicationContext() ?: return
        synchronized(invokers) {
            if (invokers.isNotEmpty()) return
            getCurrentInvocationEvents()?.forEach { event ->
                when (event) {
                    BelmetorInvocationEvent.SHAKE -> invokers.add(ShakeInvoker(context, this))
                    BelmetorInvocationEvent.TWO_FINGER_SWIPE_LEFT -> invokers.add(TwoFingerSwipeInvoker(context, this))
                    BelmetorInvocationEvent.THREE_FINGER_SWIPE_LEFT -> invokers.add(ThreeFingerSwipeInvoker(context, this))
                    BelmetorInvocationEvent.SCREENSHOT -> invokers.add(ScreenshotInvoker(context, this))
                    BelmetorInvocationEvent.FLOATING_BUTTON -> invokers.add(FloatingButtonInvoker(this))
                    else -> Unit
                }
            }
            invokers.forEach { it.start() }
        }
    }

    /**
     * Runs the invokers of the host's invocation events as they are now in place of the running ones.
     */
    fun restartInvokers() {
        stopInvokers()
        if (sessionRunning && invocationOn) startInvokers()
    }

    private fun stopInvokers() {
        synchronized(invokers) {
            invokers.forEach { it.stop() }
            invokers.clear()
        }
    }

    /**
     * The prompt's options: what each registered plugin whose feature is enabled offers, by the
     * options' order.
     */
    fun getPromptOptions(): ArrayList<PluginPromptOption> =
        PluginRegistry.getPlugins().filter { it.isFeatureEnabled }
            .flatMap { it.promptOptions }.sortedBy { it.order }.toCollection(ArrayList())

    /**
     * Opens the SDK with a capture of the current screen as the report's first screenshot (or
     * without one when it can't be taken).
     */
    override fun onInvocationRequested() {
        PoolProvider.postIOTask {
            if (SettingsManager.isInitialScreenShotAllowed()) {
                ScreenshotCaptor.capture(
                    object : ScreenshotCaptor.CaptureCallback {
                        override fun onScreenshotCaptured(screenshotUri: Uri?) = this@InvocationManager.onScreenshotCaptured(screenshotUri)

                        override fun onScreenshotFailed(error: Throwable?) = this@InvocationManager.onScreenshotCaptured(null)
                    },
                )
            } else {
                onScreenshotCaptured(null)
            }
        }
    }

    /**
     * Opens the SDK at once, without a screenshot.
     */
    override fun onInvoke() {
        onScreenshotCaptured(null)
    }

    /**
     * Starts the report on the current screen with the screenshot, opens the prompt and tells the
     * host that the SDK was invoked.
     */
    override fun onScreenshotCaptured(screenshotUri: Uri?) {
        BelmetorInternalTrackingDelegate.getInstance().currentActivity?.let { activity ->
            SdkStateManager.getInstance().setActivity(activity)
            screenshotUri?.let { SdkStateManager.getInstance().currentBugInfo?.setScreenshotUrl(it.path) }
            PromptOptionsManager.getInstance().show(activity, screenshotUri)
        }
        InstabugCore.getOnSdkInvokedCallback()?.onSdkInvoked()
    }

    /**
     * The SDK's screens of this invocation are gone: the host's dismiss callback is told how, the
     * report in progress is dropped and the invokers run again (the floating button comes back).
     */
    fun endInvocation(dismissType: SdkStateManager.DismissType) {
        SdkStateManager.getInstance().setDismissType(dismissType)
        CoreEventReceiver.onSdkDismissed()
        PromptOptionsStore.clear()
        restartInvokers()
    }

    companion object {
        private val manager by lazy { InvocationManager() }

        @JvmStatic
        fun getInstance(): InvocationManager = manager
    }
}
