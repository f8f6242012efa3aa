package ai.belmetor.bug.invocation

import ai.belmetor.bug.invocation.invoker.FloatingButtonInvoker
import ai.belmetor.bug.invocation.invoker.GestureInvoker
import ai.belmetor.bug.invocation.invoker.TwoFingerSwipeInvoker
import ai.belmetor.library.Belmetor
import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.invocation.BelmetorInvocationEvent
import ai.belmetor.library.invocation.InvocationManagerContract
import ai.belmetor.library.invocation.util.BelmetorFloatingButtonEdge
import ai.belmetor.library.settings.SdkSettings
import android.net.Uri

/**
 * Runs the invokers for the host's invocation events while a session runs and invocation is on,
 * and opens the SDK when one of them fires.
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
                    BelmetorInvocationEvent.TWO_FINGER_SWIPE_LEFT -> invokers.add(TwoFingerSwipeInvoker(context, this))
                    BelmetorInvocationEvent.FLOATING_BUTTON -> invokers.add(FloatingButtonInvoker(this))
                    else -> Unit
                }
            }
            invokers.forEach { it.start() }
        }
    }

    private fun stopInvokers() {
        synchronized(invokers) {
            invokers.forEach { it.stop() }
            invokers.clear()
        }
    }

    override fun onInvocationRequested() {
        onInvoke()
    }

    /**
     * Tells the host that the SDK was invoked.
     */
    override fun onInvoke() {
        InstabugCore.getOnSdkInvokedCallback()?.onSdkInvoked()
    }

    override fun onScreenshotCaptured(screenshotUri: Uri?) {
        onInvoke()
    }

    companion object {
        private val manager by lazy { InvocationManager() }

        @JvmStatic
        fun getInstance(): InvocationManager = manager
    }
}
