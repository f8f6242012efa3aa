package ai.belmetor.library.tokenmapping

import ai.belmetor.library.internal.servicelocator.Provider

/**
 * Gives the token a request goes with, read when the request is sent.
 */
class MappedTokenProvider : Provider<String?> {
    override fun invoke(): String? = TokenMappingServiceLocator.getTokenMappingConfigs().getAvailableAppToken()
}
