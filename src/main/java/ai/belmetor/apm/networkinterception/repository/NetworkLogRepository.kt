package ai.belmetor.apm.networkinterception.repository

import ai.belmetor.apm.sanitization.AsyncSanitizer
import ai.belmetor.library.logging.listeners.networklogs.NetworkLogListener
import ai.belmetor.library.logging.listeners.networklogs.NetworkLogSnapshot

/**
 * The app's network log listener and sanitizer; a sanitizer, once set, takes the listener's place.
 */
internal interface NetworkLogRepository {
    fun setListener(listener: NetworkLogListener?)

    fun getListener(): NetworkLogListener?

    fun setSanitizer(sanitizer: AsyncSanitizer<NetworkLogSnapshot>?)

    fun getSanitizer(): AsyncSanitizer<NetworkLogSnapshot>?
}
