/*
 * Decides whether WebView tracing is active and keeps a set of trace listeners registered in a
 * shared event registry. Each public call does its work on the executor rather than on the
 * caller's thread. setWebViewsEnabled passes a chain of availability checks, stores the requested
 * state and, when tracing is off, cleans the handler and unregisters every tracked listener.
 * addListener registers a listener only while tracing is enabled, and removeListener unregisters
 * it in any state.
 */
package ai.belmetor.apm.webview.webview_trace.manager

import ai.belmetor.apm.configuration.ApmConfigurationProvider
import ai.belmetor.apm.di.DependencyProvider
import ai.belmetor.apm.logger.internal.InternalLogger
import ai.belmetor.apm.webview.webview_trace.configuration.WebViewTraceConfigurations
import ai.belmetor.apm.webview.webview_trace.handler.WebViewTraceHandler
import ai.belmetor.apm.webview.webview_trace.handler.WebViewTraceListener
import ai.belmetor.library.registry.Registry
import ai.belmetor.library.registry.minusAssign
import ai.belmetor.library.registry.plusAssign
import ai.belmetor.library.webview.dispatch.WebViewEventListener

import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.Executor

internal class WebViewTraceControllerImpl(
    private val webViewTraceConfigurations: WebViewTraceConfigurations,
    private val apmConfigurations: ApmConfigurationProvider,
    private val handler: DependencyProvider<WebViewTraceHandler?>,
    private val logger: DependencyProvider<InternalLogger>,
    private val executor: Executor,
    private val registry: Registry<WebViewEventListener>,
) : WebViewTraceController {
    /**
     * Entries are held through a WeakHashMap, so a listener that is garbage-collected without
     * removeListener leaves this set on its own.
     */
    private val listeners: MutableSet<WebViewTraceListener> =
        Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap()))

    /**
     * Re-checks the enabled flag later on the executor and clears listeners only if tracing is
     * disabled; it never changes the enabled state itself.
     */
    override fun reset() {
        executor.execute {
            clearIfDisabled()
        }
    }

    /**
     * Does nothing while tracing is enabled. Otherwise it cleans the handler, unregisters each
     * tracked listener and empties the set, so a later enable starts with no listeners.
     */
    private fun clearIfDisabled() {
        if (!webViewTraceConfigurations.enabled) {
            // The provider may yield no handler, and then cleaning is skipped.
            handler()?.clean()
            listeners.forEach {
                // Unregistering comes before clear(), because after the clear this class no longer
                // knows which listeners it put into the registry.
                registry -= it
            }
            listeners.clear()
        }
    }

    /**
     * Sets WebViews enabled or disabled.
     * @param enable the state to set the WebViews
     */
    override fun setWebViewsEnabled(enable: Boolean) {
        // The checks run in order, and the first one that fails logs a warning and returns without
        // touching state. For example, if APM is disabled, none of the later checks run and the
        // previous enabled state stays as it was.
        executor.execute {
            if (!apmConfigurations.isApmFeatureAvailable()) {
                logger().logWarning(
                    "setWebViewsEnabled wasn’t called as the feature seems to be disabled" +
                        " for your company on Acmetrace. Please contact Nimbusoft’s support team from" +
                        " your dashboard for more information.",
                )
                return@execute
            }
            if (!apmConfigurations.isApmEnabled()) {
                logger().logWarning(
                    "setWebViewsEnabled wasn't called." +
                        " Please make sure to enable APM first by following the instructions at" +
                        " this link: https://docs.acmetrace.example/reference#enable-or-disable-apm",
                )
                return@execute
            }
            if (!apmConfigurations.isAutoUiTraceEnabled()) {
                logger().logWarning(
                    "setWebViewsEnabled wasn't called." +
                        " Please make sure to enable Auto UI Traces first by following the" +
                        " instructions at this link:" +
                        " https://docs.acmetrace.example/reference/enable-or-disable-auto-ui-trace",
                )
                return@execute
            }
            if (!apmConfigurations.isScreenLoadingFeatureAvailable()) {
                logger().logWarning(
                    "setWebViewsEnabled wasn’t called as the feature seems to be disabled" +
                        " for your Acmetrace company account." +
                        " Please contact support for more information.",
                )
                return@execute
            }
            if (!apmConfigurations.isScreenLoadingEnabled()) {
                logger().logWarning(
                    "setWebViewsEnabled wasn't called." +
                        " Please make sure to enable Screen Loading first by following the" +
                        " instructions at this link:" +
                        " https://docs.acmetrace.example/reference/enable-or-disable-screen-loading",
                )
                return@execute
            }
            // This last gate is the WebView trace feature flag itself; the earlier gates are the
            // broader APM, auto UI trace and screen loading settings.
            if (!webViewTraceConfigurations.isFeatureEnabled()) {
                logger().logWarning(
                    "setWebViewsEnabled wasn’t called as the feature seems to be disabled" +
                        " for your Acmetrace company account." +
                        " Please contact support for more information.",
                )
                return@execute
            }
            applyWebViewsEnabled(enable)
        }
    }

    /**
     * setInitialized stores the requested state before clearIfDisabled reads enabled. So with
     * enable = false, the listeners are dropped in the same executor task.
     */
    private fun applyWebViewsEnabled(enable: Boolean) {
        webViewTraceConfigurations.setInitialized(enable)
        clearIfDisabled()
    }

    override fun addListener(listener: WebViewTraceListener) {
        executor.execute {
            // A listener added while tracing is disabled is ignored, not queued, so it has to be
            // added again after enabling.
            if (webViewTraceConfigurations.enabled) {
                registry += listener
                listeners.add(listener)
            }
        }
    }

    /**
     * Removal does not check enabled, so a listener can be taken out in any state.
     */
    override fun removeListener(listener: WebViewTraceListener) {
        executor.execute {
            registry -= listener
            listeners.remove(listener)
        }
    }
}
