package ai.belmetor.library.apmokhttplogger.model

import ai.belmetor.apm.model.APMNetworkLog

/**
 * An OkHttp APM network log: the APM log plus the call's monotonic start and end times.
 */
interface NetworkLogEntry : APMNetworkLog {
    var startNanoTime: Long
    var endNanoTime: Long

    fun setRequestDuration(duration: Long)

    fun setResponseDuration(duration: Long)
}
