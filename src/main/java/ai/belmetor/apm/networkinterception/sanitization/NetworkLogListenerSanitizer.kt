/*
 * Lets a NetworkLogListener edit or drop a captured log. The log is mapped to a snapshot and
 * passed to the listener, and the returned snapshot is written back onto the same log object.
 */
package ai.belmetor.apm.networkinterception.sanitization

import ai.belmetor.apm.logger.internal.InternalLogger
import ai.belmetor.apm.model.APMNetworkLog
import ai.belmetor.apm.networkinterception.map.applySnapshot
import ai.belmetor.apm.sanitization.Sanitizer
import ai.belmetor.library.logging.listeners.networklogs.NetworkLogListener
import ai.belmetor.library.logging.listeners.networklogs.NetworkLogSnapshot
import ai.belmetor.library.map.Mapper

internal class NetworkLogListenerSanitizer(
    private val networkLogListener: NetworkLogListener,
    private val mapper: Mapper<APMNetworkLog, NetworkLogSnapshot>,
    private val logger: InternalLogger
) : Sanitizer<APMNetworkLog?> {
    override fun sanitize(item: APMNetworkLog?): APMNetworkLog? {
        item ?: return null
        // A null return from the listener means the log is dropped.
        val snapshot: NetworkLogSnapshot? = networkLogListener.onNetworkLogCaptured(mapper.map(item))
        if (snapshot != null) {

            val result = item.applySnapshot(snapshot)
            // The url is required, so a listener that clears it causes the whole log to be
            // discarded.
            val ret = result.takeIf { result.url != null }
            if (ret == null) {
                logger.e("Removing URL property from the network request is not allowed. Please contact support for more information.")
                return null
            }
            return ret
        }

        return null
    }
}
