/*
 * Routes core SDK events to chat cache and sync actions, and ignores all of them unless the
 * IN_APP_MESSAGING feature is enabled. Session start prepares the cache when a context is given
 * and clears the syncing and pending flags. Network activation and session end both dump the
 * cache, then queue an IO task that starts the network worker only if offline chats or messages
 * remain. Login turns syncing on, logout resets the last sync time to zero, and an encryption
 * change resets the cache store.
 */
package ai.belmetor.chat

import ai.belmetor.chat.cache.ChatCache
import ai.belmetor.chat.cache.ChatCacheStore
import ai.belmetor.chat.network.ChatNetworkWorker
import ai.belmetor.chat.settings.ChatSettings
import ai.belmetor.chat.synchronization.ChatSyncManager
import ai.belmetor.library.Feature
import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import ai.belmetor.library.util.threading.PoolProvider
import android.content.Context

object ChatEventHandler {
    @JvmStatic
    fun handleEvent(context: Context?, sdkEvent: IBGSdkCoreEvent) {
        // Checked for every event, so when the feature is off even logout and encryption changes
        // are ignored.
        if (!isInAppMessagingEnabled()) return

        when (sdkEvent) {
            IBGSdkCoreEvent.NetworkActivated -> onNetworkActivated()
            IBGSdkCoreEvent.Session.SessionStarted -> onSessionStarted(context)
            IBGSdkCoreEvent.Session.SessionFinished -> onSessionFinished()
            IBGSdkCoreEvent.User.LoggedIn -> onUserLoggedIn()
            IBGSdkCoreEvent.User.LoggedOut -> onUserLoggedOut()
            IBGSdkCoreEvent.EncryptionStateChanged -> onEncryptionStateChanged()
            else -> {
                // no-op
            }
        }
    }

    private fun onEncryptionStateChanged() {
        ChatCacheStore.reset()
    }

    private fun onSessionStarted(context: Context?) {
        context?.let {
            ChatCache.prepareChatCache(it)
        }
        // The flags are cleared even when context is null and the cache was not prepared.
        ChatSyncManager.getInstance().setSyncing(false)
        ChatState.setSyncPending(false)
    }

    private fun onNetworkActivated() {
        ChatCache.dumpChatCache()

        // Sync the pending offline chats and messages on a background thread.
        syncOfflineChatsInBackground()
        ChatSyncManager.getInstance().setSyncing(false)
    }

    private fun onSessionFinished() {
        ChatCache.dumpChatCache()

        // Sync the pending offline chats and messages on a background thread.
        syncOfflineChatsInBackground()
        // The sync task was only queued, so stopSync runs without waiting for it to finish.
        ChatSyncManager.getInstance().stopSync()
    }

    private fun onUserLoggedIn() {
        ChatSyncManager.getInstance().setSyncing(true)
    }

    private fun onUserLoggedOut() {
        ChatSettings.setLastSyncTime(0L)
    }

    private fun isInAppMessagingEnabled(): Boolean {
        return InstabugCore.getFeatureState("IN_APP_MESSAGING") == Feature.State.ENABLED
    }

    private fun syncOfflineChatsInBackground() {
        PoolProvider.postIOTask {
            startPendingNetworkSync()
        }
    }

    private fun startPendingNetworkSync() {
        val offlineChats = ChatCacheStore.getOfflineChats()
        val offlineMessages = ChatCacheStore.getOfflineMessages()

        // The worker starts if either list has entries; when both are empty nothing is sent.
        if (offlineChats.isNotEmpty() || offlineMessages.isNotEmpty()) {
            ChatNetworkWorker.getInstance().start()
        }
    }
}
