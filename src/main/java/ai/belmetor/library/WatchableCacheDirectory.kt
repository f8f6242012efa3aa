/*
 * Cache directory whose cleansing is tracked per watcher id; a consent query may return null or
 * throw.
 */
package ai.belmetor.library

import java.util.concurrent.ExecutionException

internal interface WatchableCacheDirectory {
    fun addWatcher(watcherId: Int)
    fun removeWatcher(watcherId: Int)
    fun consentOnCleansing(watcherId: Int)

    @Throws(InterruptedException::class, ExecutionException::class)
    fun queryWatcherConsent(watcherId: Int): Boolean?
}
