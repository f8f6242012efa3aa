package ai.belmetor.apm.networkinterception.configuration

import ai.belmetor.library.networkinterception.config.NetworkInterceptionDefaults

/**
 * The keywords sanitized out of network logs until the backend sends its own.
 */
internal object SanitizationKeywordsProvider {
    fun defaultKeywords(): Set<String> = NetworkInterceptionDefaults.defaultKeys()
}
