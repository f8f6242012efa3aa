/*
 * Keeps one NetworkLogReceiver added to the receiver registry while the interception settings are
 * enabled. Both entry points run their work on the supplied executor. applyConfiguration either
 * registers or unregisters, while registerIfEnabled can only register. The receiver field
 * remembers the instance that was added, so repeated registration is skipped and unregistration
 * removes that same instance. Failures are reported to core and logged, not thrown.
 */
package ai.belmetor.apm.networkinterception.v2

import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.internal.servicelocator.Provider
import ai.belmetor.library.networkinterception.dispatch.NetworkLogReceiver
import ai.belmetor.library.networkinterception.dispatch.NetworkLogReceiverRegistry
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.extenstions.constructErrorMessage
import java.util.concurrent.Executor

internal class NetworkLogReceiverRegistrar(
    private val receiverProvider: Provider<NetworkLogReceiver>,
    private val receiverRegistryProvider: Provider<NetworkLogReceiverRegistry>,
    private val executor: Executor,
    private val configurations: NetworkInterceptionSettings,
) : NetworkInterceptionManager {
    /**
     * Null means this registrar has nothing registered. It is read and written only inside
     * executor tasks.
     */
    private var receiver: NetworkLogReceiver? = null

    override fun applyConfiguration() {
        executor.execute {
            runCatching {
                if (isEnabled()) {
                    registerReceiver()
                } else {
                    unregisterReceiver()
                }
            }.onFailure { e ->
                val message = constructErrorMessage(null, e)
                InstabugCore.reportError(e, message)
                BelmetorSDKLogger.e("BELMETOR-APM", message, e)
            }
        }
    }

    override fun registerIfEnabled() {
        executor.execute {
            runCatching {
                if (isEnabled()) {
                    registerReceiver()
                }
            }.onFailure { e ->
                val message = constructErrorMessage(null, e)
                InstabugCore.reportError(e, message)
                BelmetorSDKLogger.e("BELMETOR-APM", message, e)
            }
        }
    }

    private fun registerReceiver() {
        if (receiver == null) {
            // The provider is invoked only when no receiver is held, and its result is stored in
            // receiver as it is added to the registry.
            getReceiverRegistry() += receiverProvider.invoke().also { receiver = it }
        }
    }

    private fun getReceiverRegistry(): NetworkLogReceiverRegistry = receiverRegistryProvider.invoke()

    private fun isEnabled(): Boolean = configurations.isFeatureEnabled()

    private fun unregisterReceiver() {
        receiver?.let { getReceiverRegistry() -= it }
        // Cleared even when nothing was held, so the next registration asks the provider for a
        // fresh receiver.
        receiver = null
    }
}
