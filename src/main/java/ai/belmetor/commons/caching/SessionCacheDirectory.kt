/*
 * Adds to the deletable cache directory a current session, older session directories, and watchers
 * with integer IDs that are added, removed, queried and give cleansing consent.
 */
package ai.belmetor.commons.caching

import java.io.File

interface SessionCacheDirectory : FileCacheDirectory {
    fun setCurrentSessionId(sessionId: String)
    fun getCurrentSessionDirectory(): File?
    fun getOldSessionsDirectories(): List<File>
    fun queryWatcherConsent(watcherId: Int): Boolean?
    fun addWatcher(watcherId: Int)
    fun removeWatcher(watcherId: Int)

    fun consentOnCleansing(watcherId: Int)
}
