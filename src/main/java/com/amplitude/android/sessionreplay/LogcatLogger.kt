/*
 * Filters log calls by the configured mode: debug, info and warn reach logcat only when logMode
 * compares at or below their level.
 */
package com.amplitude.android.sessionreplay

import android.util.Log
import logging.Logger

/**
 * The default logger: writes to logcat under the tag "SessionReplay", from [logMode] up.
 */
class LogcatLogger(
    override val logMode: Logger.LogMode = Logger.LogMode.INFO,
) : Logger {
    override fun debug(message: String) {
        if (logMode <= Logger.LogMode.DEBUG) Log.d(TAG, message)
    }

    override fun info(message: String) {
        if (logMode <= Logger.LogMode.INFO) Log.i(TAG, message)
    }

    override fun warn(message: String) {
        if (logMode <= Logger.LogMode.WARN) Log.w(TAG, message)
    }

    override fun error(message: String) {
        // There is no mode check here, so errors are written in every mode.
        Log.e(TAG, message)
    }

    private companion object {
        const val TAG = "SessionReplay"
    }
}
