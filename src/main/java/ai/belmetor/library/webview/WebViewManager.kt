/*
 * Keeps the WebView event listeners in the shared registry in line with the current configuration.
 * Lifecycle callbacks and core events do not touch state directly; each hands its work to the
 * ordered executor under MANAGER_TAG, where updateMonitoring reads the configuration source and
 * adds or removes the network and user-interaction listeners. The two nullable fields record which
 * listeners are currently registered, so repeated updates neither register twice nor unregister
 * something absent. onStop removes both listeners whatever the configuration says.
 */
package ai.belmetor.library.webview

import ai.belmetor.library.core.SdkComponent
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import ai.belmetor.library.registry.Registry
import ai.belmetor.library.webview.configurations.WebViewConfigurationsSource
import ai.belmetor.library.webview.configurations.WebViewUrlHandler
import ai.belmetor.library.webview.di.WebViewServiceLocator
import ai.belmetor.library.webview.dispatch.WebViewEventListener
import android.content.Context

internal class WebViewManager : SdkComponent {

    private var networkListener: WebViewEventListener? = null
    private var userInteractionsListener: WebViewEventListener? = null

    override fun onAttach(context: Context) {
        WebViewServiceLocator.getOrderedExecutor().execute(MANAGER_TAG) {
            updateMonitoring()
        }
    }

    override fun onDetach(context: Context) {
    }

    override fun onPause() {
    }

    override fun onStop() {
        // A later onAttach or core event must run updateMonitoring to restore the listeners.
        WebViewServiceLocator.getOrderedExecutor().execute(MANAGER_TAG) {
            disableUserInteractions()
            unregisterNetworkListener()
        }
    }

    override fun onDestroy() {
    }

    override fun onCoreEvent(sdkCoreEvent: IBGSdkCoreEvent) {
        WebViewServiceLocator.getOrderedExecutor().execute(MANAGER_TAG) {
            applyCoreEvent(sdkCoreEvent)
        }
    }

    private fun applyCoreEvent(sdkCoreEvent: IBGSdkCoreEvent) {
        when (sdkCoreEvent) {
            is IBGSdkCoreEvent.FeaturesFetched -> {
                // handleUrl must run before updateMonitoring, because the recompute reads the
                // availability flags that parsing the response has just written.
                logAndUpdateMonitoring(sdkCoreEvent.response)
            }

            is IBGSdkCoreEvent.WebViewsSDKConfigurationChanged -> {
                updateMonitoring()
            }

            is IBGSdkCoreEvent.WebViewMonitoringState -> {
                updateMonitoring()
            }

            else -> Unit
        }
    }

    private fun logAndUpdateMonitoring(response: String) {
        webViewConfigurations.handleUrl(response)
        updateMonitoring()
    }

    private fun updateMonitoring() {
        val configurationsProvider = webViewConfigurationsProvider
        // The master switch wins: when it is false, both listeners are removed whatever the
        // per-feature flags say. Example: with monitoring on, user steps off and network logs on,
        // only the network listener stays registered.
        if (!configurationsProvider.webViewMonitoringEnabled) {
            disableUserInteractions()
            unregisterNetworkListener()
            return
        }

        if (configurationsProvider.isUserStepsMonitoringEnabled()) {
            registerUserInteractionsListener()
        } else {
            unregisterUserInteractionsListener()
        }

        if (configurationsProvider.isNetworkLogMonitoringEnabled()) {
            registerNetworkListener()
        } else {
            unregisterNetworkListener()
        }
    }

    private fun registerNetworkListener() {
        // The null check makes registration idempotent, so a second updateMonitoring with the same
        // flags creates no new dispatcher.
        if (networkListener != null) return

        val listener = WebViewServiceLocator.createNetworkDispatcher()
        registry.register(listener)
        networkListener = listener
    }

    private fun unregisterNetworkListener() {
        // Does nothing when no listener is registered, and clears the field only after the
        // registry has dropped the listener.
        networkListener?.let {
            registry.unregister(it)
            networkListener = null
        }
    }

    private fun registerUserInteractionsListener() {
        if (userInteractionsListener != null) return
        val listener = createUserInteractionsListener()
        registry.register(listener)
        userInteractionsListener = listener
    }

    private fun unregisterUserInteractionsListener() {
        userInteractionsListener?.let {
            registry.unregister(it)
            userInteractionsListener = null
        }
    }

    private fun disableUserInteractions() {
        unregisterUserInteractionsListener()
    }

    private fun createUserInteractionsListener(): WebViewEventListener {
        return WebViewServiceLocator.createUserStepsTracker()
    }

    /**
     * These getters resolve from the service locator on each access rather than caching a
     * reference.
     */
    private val webViewConfigurations: WebViewUrlHandler
        get() = WebViewServiceLocator.getConfigurationsBase()

    private val webViewConfigurationsProvider: WebViewConfigurationsSource
        get() = WebViewServiceLocator.getConfigurationsCore()

    private val registry: Registry<WebViewEventListener>
        get() = WebViewServiceLocator.registry

    companion object {
        private const val MANAGER_TAG = "webview-lifecycle-ops-exec"
    }
}
