package ai.belmetor.library.sessionV3.di

import ai.belmetor.library.networkv2.INetworkManager
import ai.belmetor.library.networkv2.NetworkManager

/**
 * The v3 sessions' dependencies.
 */
object SessionDependencies {
    @JvmStatic
    val networkManager: INetworkManager by lazy { NetworkManager() }
}
