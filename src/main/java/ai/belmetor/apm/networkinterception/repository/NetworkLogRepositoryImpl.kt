/*
 * Holds the network log listener and async sanitizer set from outside, each in a volatile field so
 * writes are visible across threads.
 */
package ai.belmetor.apm.networkinterception.repository

import ai.belmetor.apm.sanitization.AsyncSanitizer
import ai.belmetor.library.internal.servicelocator.Provider
import ai.belmetor.library.logging.listeners.networklogs.NetworkLogListener
import ai.belmetor.library.logging.listeners.networklogs.NetworkLogSnapshot

internal class NetworkLogRepositoryImpl(
    private val backupListenerProvider: Provider<NetworkLogListener?>
) : NetworkLogRepository {
    @Volatile
    @Suppress("ktlint:standard:property-naming")
    private var _listener: NetworkLogListener? = null

    @Volatile
    @Suppress("ktlint:standard:property-naming")
    private var _sanitizer: AsyncSanitizer<NetworkLogSnapshot>? = null

    override fun setListener(listener: NetworkLogListener?) {
        _listener = listener
    }

    override fun getListener(): NetworkLogListener? {
        // While any sanitizer is set the listener is hidden, so callers such as
        // UserDefinedSanitizerFactory build no listener-based sanitizer.
        getSanitizer()?.let {
            return null
        }
        // The backup provider is consulted on every call when no listener was set.
        return _listener ?: backupListenerProvider()
    }

    override fun setSanitizer(sanitizer: AsyncSanitizer<NetworkLogSnapshot>?) {
        _sanitizer = sanitizer
    }

    override fun getSanitizer(): AsyncSanitizer<NetworkLogSnapshot>? = _sanitizer
}
