/*
 * Holds a call's network log with the count of callers still using it.
 */
package ai.belmetor.library.apm_network_log_repository

import ai.belmetor.library.apmokhttplogger.model.OkHttpApmNetworkLogWrapper

internal class ActiveNetworkLog(
    val networkLog: OkHttpApmNetworkLogWrapper,
    var callerCount: Int
)
