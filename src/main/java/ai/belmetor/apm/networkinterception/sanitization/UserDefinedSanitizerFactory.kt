/*
 * Wraps the repository's listener in a NetworkLogListenerSanitizer when the listener feature is
 * enabled and a mapper was supplied. In every other case create returns null, leaving the chain
 * without a user-defined step.
 */
package ai.belmetor.apm.networkinterception.sanitization

import ai.belmetor.apm.configuration.ApmConfigurationProvider
import ai.belmetor.apm.logger.internal.InternalLogger
import ai.belmetor.apm.model.APMNetworkLog
import ai.belmetor.apm.networkinterception.repository.NetworkLogRepository
import ai.belmetor.apm.sanitization.Sanitizer
import ai.belmetor.library.factory.Factory
import ai.belmetor.library.logging.listeners.networklogs.NetworkLogListener
import ai.belmetor.library.logging.listeners.networklogs.NetworkLogSnapshot
import ai.belmetor.library.map.Mapper

internal class UserDefinedSanitizerFactory(private val networkLogMapper: Mapper<APMNetworkLog, NetworkLogSnapshot>?, private val apmConfigurationProvider: ApmConfigurationProvider, private val networkInterceptionRepo: NetworkLogRepository, private val logger: InternalLogger) : Factory<Sanitizer<APMNetworkLog?>?> {
    override fun create(): Sanitizer<APMNetworkLog?>? {
        // With NetworkLogRepositoryImpl this is null while an async sanitizer is set, and the
        // config flag is read only when a listener exists.
        return networkInterceptionRepo.getListener()
            ?.takeIf { apmConfigurationProvider.isNetworkLogListenerEnabled() }
            ?.let { listener: NetworkLogListener -> if (networkLogMapper != null) NetworkLogListenerSanitizer(listener, networkLogMapper, logger) else null }
    }
}
