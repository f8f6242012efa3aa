/*
 * Creates the module's shared objects lazily, once each, and builds new event listeners on every
 * call. The one configurations object is returned under two interfaces, so both views read the
 * same state. The network and user-steps factories each wire a JavaScript interface to its handler
 * and hand the listener the main executor and the interface's name.
 */
package ai.belmetor.library.webview.di

import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator
import ai.belmetor.library.networkinterception.NetworkInterceptionExternalServiceLocator
import ai.belmetor.library.registry.Registry
import ai.belmetor.library.registry.WeakListenerRegistry
import ai.belmetor.library.tracking.UserStepsTracker
import ai.belmetor.library.util.threading.OrderedExecutorService
import ai.belmetor.library.util.threading.PoolProvider
import ai.belmetor.library.webview.configurations.WebViewConfigurations
import ai.belmetor.library.webview.configurations.WebViewConfigurationsSource
import ai.belmetor.library.webview.configurations.WebViewUrlHandler
import ai.belmetor.library.webview.dispatch.WebViewEventListener
import ai.belmetor.library.webview.interactions.UserInteractionsJSInterface
import ai.belmetor.library.webview.interactions.UserInteractionsWebViewListener
import ai.belmetor.library.webview.networking.NetworkLogHandlerImpl
import ai.belmetor.library.webview.networking.NetworkLogJsInterfaceBridge
import ai.belmetor.library.webview.networking.NetworkLogJsonMapper
import ai.belmetor.library.webview.networking.NetworkLogWebViewListener
import java.util.concurrent.Executor

/**
 * Holds the WebView module's shared parts: one configurations object, one listener registry that
 * the dispatcher reads and other modules register into, and the executors.
 */
internal object WebViewServiceLocator {

    /**
     * Created on first use by either getter and shared by both, and by
     * ExternalWebViewServiceLocator.
     */
    private val configurations by lazy { WebViewConfigurations() }

    /**
     * Weak, so a listener whose owner is gone drops out; owners keep their listeners alive.
     */
    @Suppress("UNCHECKED_CAST")
    val registry: Registry<WebViewEventListener> by lazy {
        WeakListenerRegistry() as Registry<WebViewEventListener>
    }

    /**
     * Another name for registry; both return the same lazily built instance.
     */
    val eventListenerRegistry: Registry<WebViewEventListener>
        get() = registry

    /**
     * One thread, so listeners see the events in the order the WebView reported them.
     */
    val dispatchExecutor: Executor by lazy { PoolProvider.getSingleThreadExecutor("webview-events-dispatch-exec") }

    /**
     * Read from PoolProvider on each call; nothing is cached here.
     */
    fun getOrderedExecutor(): OrderedExecutorService = PoolProvider.getInstance().orderedExecutor

    fun getConfigurationsCore(): WebViewConfigurationsSource = configurations

    fun getConfigurationsBase(): WebViewUrlHandler = configurations

    /**
     * Gives a new listener on each call; nothing here keeps it or adds it to the registry.
     */
    fun createNetworkDispatcher(): WebViewEventListener = NetworkLogWebViewListener(
        NetworkLogJsInterfaceBridge(
            NetworkLogHandlerImpl(NetworkInterceptionExternalServiceLocator.networkLogProcessor),
            NetworkLogJsonMapper(),
        ),
        PoolProvider.getInstance().mainExecutor,
        NetworkLogJsInterfaceBridge.JS_INTERFACE_NAME,
    )

    /**
     * Gives a new listener on each call. The lambda looks up the current view each time it is
     * invoked, not once when the listener is built.
     */
    fun createUserStepsTracker(): WebViewEventListener = UserInteractionsWebViewListener(
        UserInteractionsJSInterface(
            CoreServiceLocator.reproStepsProxy,
            UserStepsTracker.getInstance(),
        ) { InstabugCore.getCurrentView() },
        PoolProvider.getInstance().mainExecutor,
        UserInteractionsJSInterface.JS_INTERFACE_NAME,
    )
}
