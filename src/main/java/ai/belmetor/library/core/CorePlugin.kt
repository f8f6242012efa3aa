/*
 * Drives the lifecycle of the plugin delegates held by the service locator by applying one action
 * object per step to each delegate in turn. Start runs the start actions, then schedules a core
 * event subscription on an IO thread, and each event received is forwarded to every delegate. Stop
 * stops the delegates and disposes the collected subscriptions.
 */
package ai.belmetor.library.core

import ai.belmetor.library.Belmetor
import ai.belmetor.library.core.eventbus.coreeventbus.IBGCoreEventSubscriber
import ai.belmetor.library.core.eventbus.eventpublisher.IBGCompositeDisposable
import ai.belmetor.library.core.eventbus.eventpublisher.IBGDisposable
import ai.belmetor.library.core.plugin.Plugin
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.threading.PoolProvider
import android.content.Context

class CorePlugin : Plugin() {
    /**
     * Created on first access, so the factory runs at most once per plugin instance.
     */
    private val disposables: IBGCompositeDisposable by lazy(CoreDisposablesFactory)

    /**
     * Applies the action to the delegates in the list's iteration order.
     */
    private fun forEachPluginDelegate(function: (SdkComponent) -> Unit) {
        CoreServiceLocator.pluginDelegates.forEach(function)
    }

    fun subscribeToCoreEvents() {
        disposables.add(createCoreEventSubscription())
    }

    private fun createCoreEventSubscription(): IBGDisposable {
        return IBGCoreEventSubscriber.subscribe { event -> forEachPluginDelegate(CoreEventAction(event)) }
    }

    override fun init(context: Context) {
        BelmetorSDKLogger.v("Belmetor-WebView", "Core Plugin initialized")
        super.init(context)
        forEachPluginDelegate(CoreInitAction(context))
    }

    override fun start(context: Context) {
        forEachPluginDelegate(CoreStartAction(context))

        // Subscribes to core events on an IO thread
        PoolProvider.postIOTaskWithCheck { subscribeToCoreEvents() }
    }

    override fun stop() {
        forEachPluginDelegate(CoreStopAction)
        // Disposing after the delegates stop ends core event delivery to them.
        disposables.dispose()
    }

    override fun wake() {
        forEachPluginDelegate(CoreWakeAction)
    }

    override fun sleep() {
        forEachPluginDelegate(CoreSleepAction)
    }

    override val lastActivityTime: Long
        get() = 0L

    override val isFeatureEnabled: Boolean
        get() = Belmetor.isEnabled()
}
