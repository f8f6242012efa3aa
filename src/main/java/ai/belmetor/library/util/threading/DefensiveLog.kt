@file:JvmName("DefensiveLogKt")

package ai.belmetor.library.util.threading

import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.util.BelmetorSDKLogger

/**
 * Logs a throwable that a background task let escape.
 */
fun defensiveLog(throwable: Throwable) {
    BelmetorSDKLogger.e("BELMETOR-Core", "Error while running a background task: ${throwable.message}", throwable)
}

/**
 * Reports an OutOfMemoryError caught on a background thread.
 */
fun reportOOM(oom: OutOfMemoryError) {
    InstabugCore.reportError(oom, "OOM in executor: ${oom.message}")
}
