/*
 * Hands out the token-mapping collaborators: the shared configuration object, plus new handler,
 * sync job and network manager instances on every call.
 */
package ai.belmetor.library.tokenmapping

import ai.belmetor.library.InstabugNetworkJob
import ai.belmetor.library.networkv2.INetworkManager
import ai.belmetor.library.networkv2.NetworkManager

object TokenMappingServiceLocator {
    @JvmStatic
    fun getTokenMappingConfigs(): TokenMappingConfigurations = CoreTokenMappingConfigurations

    @JvmStatic
    fun getTokenMappingConfigsHandler(): TokenMappingHandler = DefaultTokenMappingHandler()

    @JvmStatic
    fun getTokenMappingSync(): InstabugNetworkJob = TokenMappingSync(getTokenMappingConfigs())

    fun getNetworkManager(): INetworkManager = NetworkManager()
}
