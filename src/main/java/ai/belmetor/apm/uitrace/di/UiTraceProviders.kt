/*
 * Each provider forwards its invoke call to one accessor on UiTraceServiceLocator or
 * ServiceLocator and holds no state of its own. Every call reads the locator again, and a null
 * result passes straight back to the caller. The class names and the types they hand out do not
 * always match, so go by the return type.
 */
package ai.belmetor.apm.uitrace.di

import ai.belmetor.apm.di.DependencyProvider
import ai.belmetor.apm.di.ServiceLocator
import ai.belmetor.apm.uitrace.UiTraceContext
import ai.belmetor.apm.uitrace.activitycallbacks.UiTraceActivityCallback
import ai.belmetor.apm.uitrace.handler.CpUiTraceHandler
import ai.belmetor.apm.uitrace.handler.UiTraceHandler
import ai.belmetor.apm.util.powermanagement.BatteryLevelChangeBroadcast
import ai.belmetor.apm.util.powermanagement.PowerSaveModeBroadcast
import ai.belmetor.apm.webview.webview_trace.configuration.WebViewTraceConfigurations
import ai.belmetor.apm.webview.webview_trace.manager.WebViewTraceController
import ai.belmetor.library.factory.ParameterizedFactory

/** A new native activity handler on each call. */
internal class UiTraceModelProvider : DependencyProvider<UiTraceActivityCallback> {
    override fun invoke() = UiTraceServiceLocator.createActivityCallbacksHandler()
}

/** A new cross-platform trace handler on each call; null without a screen rendering store. */
internal class UiTraceEventListener : DependencyProvider<CpUiTraceHandler?> {
    override fun invoke() = UiTraceServiceLocator.createScreenRenderingHandler()
}

/** The custom UI trace handler's activity callbacks. */
internal class UiTraceEventDispatcher : DependencyProvider<UiTraceActivityCallback?> {
    override fun invoke(): UiTraceActivityCallback? = ServiceLocator.getActivityCallbacks()
}

/**
 * Hands out the handler that stores started and ended UI traces, taken from the UI trace locator.
 */
internal class UiTraceStorage : DependencyProvider<UiTraceHandler?> {
    override fun invoke() = UiTraceServiceLocator.getUiTraceHandler()
}

/**
 * Hands out a factory that builds a UiTraceContext from a Long, taken from the UI trace locator's
 * WebView factory.
 */
internal class UiTraceCacheWriter : DependencyProvider<ParameterizedFactory<UiTraceContext, Long>?> {
    override fun invoke() = UiTraceServiceLocator.getWebViewFactory()
}

/**
 * Hands out the battery level broadcast, which reports changes in percent to its registered
 * callbacks.
 */
internal class UiTraceInteractionTracker : DependencyProvider<BatteryLevelChangeBroadcast?> {
    override fun invoke(): BatteryLevelChangeBroadcast? = ServiceLocator.getPowerStateMonitor()
}

/**
 * Hands out the broadcast that reports power-save mode switching on or off.
 */
internal class UiTraceSpanRecorder : DependencyProvider<PowerSaveModeBroadcast?> {
    override fun invoke(): PowerSaveModeBroadcast? = ServiceLocator.getPowerManager()
}

/**
 * Hands out the WebView trace controller from the main locator.
 */
internal class UiTraceSettingsProvider : DependencyProvider<WebViewTraceController?> {
    override fun invoke(): WebViewTraceController? = ServiceLocator.getWebViewTraceManager()
}

/**
 * Hands out the WebView trace settings: the flag, the limits and whether tracing is on.
 */
internal class WebViewTraceListener : DependencyProvider<WebViewTraceConfigurations?> {
    override fun invoke(): WebViewTraceConfigurations? = ServiceLocator.getWebViewTraceConfiguration()
}
