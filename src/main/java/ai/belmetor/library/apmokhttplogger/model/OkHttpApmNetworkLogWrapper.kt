/*
 * Adapts a network log entry to the APM wrapper type. Its timing fields and duration setters all
 * pass straight through to the wrapped entry.
 */
package ai.belmetor.library.apmokhttplogger.model

import ai.belmetor.apm.networkinterception.APMNetworkLogWrapper

class OkHttpApmNetworkLogWrapper(private val okHttpApmNetworkLog: NetworkLogEntry = DefaultOkHttpApmNetworkLog()) :
    APMNetworkLogWrapper(okHttpApmNetworkLog), NetworkLogEntry {
    /**
     * Property delegation reads and writes the wrapped entry's field, so both views always agree.
     */
    override var startNanoTime: Long by okHttpApmNetworkLog::startNanoTime
    override var endNanoTime: Long by okHttpApmNetworkLog::endNanoTime

    override fun setRequestDuration(duration: Long) {
        okHttpApmNetworkLog.setRequestDuration(duration = duration)
    }

    override fun setResponseDuration(duration: Long) {
        okHttpApmNetworkLog.setResponseDuration(duration = duration)
    }
}
