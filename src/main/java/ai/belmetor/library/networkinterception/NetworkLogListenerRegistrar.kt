/*
 * Lets callers add network log listeners to a NetworkLogBucket without exposing the bucket itself.
 */
package ai.belmetor.library.networkinterception

import ai.belmetor.library.logging.listeners.networklogs.NetworkLogListener

class NetworkLogListenerRegistrar internal constructor(private val bucket: NetworkLogBucket) {
    fun addListener(listener: NetworkLogListener): Unit = bucket.addListener(listener)
}
