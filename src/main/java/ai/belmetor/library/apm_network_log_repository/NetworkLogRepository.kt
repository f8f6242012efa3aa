package ai.belmetor.library.apm_network_log_repository

import ai.belmetor.library.apmokhttplogger.model.NetworkLogEntry
import okhttp3.Call

/**
 * One network log per OkHttp [Call], shared by the APM interceptor and the latency-spans listener.
 */
interface NetworkLogRepository {
    /** Returns the Call's log, creating it on the first acquire. Each acquire needs one end. */
    fun acquireNetworkLog(call: Call): NetworkLogEntry

    /** Ends one acquire; the last end inserts the log. */
    fun endNetworkLog(call: Call, e: Exception?)

    /** The W3C headers to add to the Call's request, or null when it has no log. */
    fun getInjectableHeaders(call: Call, separator: String?): List<Pair<String, String>>?

    fun getNetworkLog(call: Call): NetworkLogEntry?
}
