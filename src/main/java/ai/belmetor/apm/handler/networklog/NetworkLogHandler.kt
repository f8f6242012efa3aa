package ai.belmetor.apm.handler.networklog

import ai.belmetor.apm.model.APMNetworkLog
import ai.belmetor.apm.networkinterception.v2.attribute.TraceAttribute

/**
 * Stores the app's network logs for the running APM session and their attributes.
 */
internal interface NetworkLogHandler {
    /** Starts over: the stored logs are dropped and logs are taken again. */
    fun initLogs()

    fun resetLogs()

    /** New logs are not stored until [processLogs]. */
    fun pauseLogs()

    fun stopLogs()

    fun processLogs()

    fun cancelLogs()

    /** Sends the ended sessions with their logs. */
    fun syncLogs()

    /** @return the stored log's id, or -1 when it was not stored */
    fun insert(log: APMNetworkLog): Long

    fun update(log: APMNetworkLog)

    fun isAttributeAllowed(traceName: String, key: String, value: String?): Boolean

    fun addAttribute(logId: Long, traceName: String, executedInBackground: Boolean, key: String, value: String?)

    fun getAttributes(logId: Long): MutableMap<String, String>?

    /** Stores a log completed by the v2 interception together with its attributes. */
    fun addAttributes(log: APMNetworkLog, attributes: List<TraceAttribute>?)
}
