package ai.belmetor.library.sessionreplay

import ai.belmetor.library.OnSessionReplayLinkReady
import ai.belmetor.library.SessionSyncListener
import ai.belmetor.library.apichecker.APIChecker
import ai.belmetor.library.sessionreplay.configurations.ReplayConfig
import ai.belmetor.library.sessionreplay.di.SessionReplayLocator
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.extenstions.logError
import ai.belmetor.library.util.extenstions.logVerbose

/**
 * Public session replay entry points; every config change goes through the replay store's update
 * block.
 */
object SessionReplay {
    /**
     * Applies a flag change unless it would turn on a flag whose current value is false. In that
     * case only an error is logged and actionOnAvailable does not run. Disabling always runs the
     * action; logPrefix only changes the log wording.
     */
    fun changeStateWithCheck(
        isAvailable: Boolean,
        shouldEnabled: Boolean,
        logPrefix: String? = null,
        actionOnAvailable: () -> Unit,
    ) {
        if (!isAvailable && shouldEnabled) {
            if (logPrefix != null) {
                ("$logPrefix for " +
                    "Session Replay could not be enabled as it's currently disabled for your Belmetor company account. Please contact customer support for further assistance.").logError()
            } else {
                "Session Replay could not be enabled as it's currently disabled for your Belmetor company account. Please contact customer support for further assistance.".logError()
            }
        } else {
            actionOnAvailable()
            if (!shouldEnabled) {
                if (logPrefix != null) {
                    "$logPrefix disabled for Session Replay".logVerbose()
                } else {
                    "Session Replay disabled".logVerbose()
                }
            } else {
                if (logPrefix != null) {
                    "$logPrefix enabled for Session Replay".logVerbose()
                } else {
                    "Session Replay enabled".logVerbose()
                }
            }
        }
    }

    @JvmStatic
    fun getSessionReplayLink(callback: OnSessionReplayLinkReady) {
        // A failure while getting the session store or registering the listener reports a null
        // link to the callback instead of throwing.
        runCatching {
            val sessionStore = SessionReplayLocator.getSessionStore()
            sessionStore.addListener { link ->
                APIChecker.checkAndRunOrThrow("SessionReplay.getSessionReplayLink") {
                    callback.onSessionReplayLinkReady(link)
                }
            }
        }.onFailure {
            callback.onSessionReplayLinkReady(null)
        }
    }

    /**
     * Set capturing mode to be used for session replay.
     * Accepted modes are 0, 1 and 2; any other value is logged and ignored.
     */
    @JvmStatic
    fun setCapturingMode(mode: Int) {
        SessionReplayLocator.getReplayStore().update { config: ReplayConfig ->
            when (mode) {
                // Any other value leaves the stored capture mode unchanged.
                0, 1, 2 -> config.setCaptureMode(mode)
                else -> {
                    BelmetorSDKLogger.e(
                        "BELMETOR-SR",
                        "[Belmetor] Invalid screenshot capture mode. Please select one of the allowed modes: INTERACTIONS, FREQUENCY, or NAVIGATION.",
                    )
                    // Leaves the block without touching the config.
                    return@update
                }
            }
        }
    }

    /**
     * Enable or disable session replay.
     */
    @JvmStatic
    fun setEnabled(enabled: Boolean) = APIChecker.checkAndRunInExecutor("SessionReplay.setEnabled") {
        // The stored enabled value is passed as the availability flag, so enabling is refused
        // while that value is false.
        SessionReplayLocator.getReplayStore().update { config: ReplayConfig ->
            changeStateWithCheck(config.isEnabled(), enabled) {
                config.setEnabled(enabled)
            }
        }
    }

    /**
     * Enable or disable Belmetor logs.
     */

    @JvmStatic
    @Suppress("cast")
    fun setBelmetorLogsEnabled(enable: Boolean) = APIChecker.checkAndRunInExecutor("SessionReplay.setBelmetorLogsEnabled") {
        // Same rule: enabling is refused while the stored logs flag is false.
        SessionReplayLocator.getReplayStore().update { config: ReplayConfig ->
            changeStateWithCheck(config.isBelmetorLogsEnabled(), enable, "Belmetor logs") {
                config.setBelmetorLogsEnabled(enable)
            }
        }
    }

    /**
     * Enable or disable network logs.
     */
    @JvmStatic
    @Suppress("cast")
    fun setNetworkLogsEnabled(enable: Boolean) = APIChecker.checkAndRunInExecutor(
        "SessionReplay.setNetworkLogsEnabled",
    ) {
        SessionReplayLocator.getReplayStore().update { config: ReplayConfig ->
            changeStateWithCheck(config.isNetworkLogsEnabled(), enable, "Network logs") {
                config.setNetworkLogsEnabled(enable)
            }
        }
    }

    @JvmStatic
    fun setScreenshotCaptureInterval(interval: Int) {
        // The interval is stored even when the mode is not 2; only a warning is logged.
        SessionReplayLocator.getReplayStore().update { config: ReplayConfig ->
            // Mode 2 is the FREQUENCY capturing mode
            if (config.getCaptureMode() != 2) {
                BelmetorSDKLogger.e(
                    "BELMETOR-SR",
                    "[Belmetor] Screenshot capture interval set, but capturing mode is not FREQUENCY. The interval will be used once capturing mode is set to FREQUENCY.",
                )
            }
            when {
                // Lower bound only: 200 is stored as 500, and 500 or more is kept as given, with
                // no upper limit.
                interval < 500 -> {
                    BelmetorSDKLogger.e(
                        "BELMETOR-SR",
                        "[Belmetor] Screenshot capture interval $interval ms is below the allowed range, which is 500 ms. Your screenshot capture interval is now set to the 500 ms.",
                    )
                    config.setScreenshotCaptureInterval(
                        500,
                    )
                }
                else -> config.setScreenshotCaptureInterval(interval)
            }
        }
    }

    @JvmStatic
    fun setScreenshotQuality(quality: Int) {
        SessionReplayLocator.getReplayStore().update { config: ReplayConfig ->
            when (quality) {
                // Any other value is logged and the previous quality is kept.
                0, 1, 2 -> config.setScreenshotQuality(quality)

                else -> BelmetorSDKLogger.e(
                    "BELMETOR-SR",
                    "[Belmetor] Invalid screenshot quality mode. Please select one of the allowed modes: NORMAL, HIGH, or GREYSCALE.",
                )
            }
        }
    }

    @JvmStatic
    fun setSyncCallback(sessionSyncListener: SessionSyncListener?) {
        SessionReplayLocator.setSessionSyncListener(sessionSyncListener)
    }

    /**
     * Enable or disable user steps.
     */
    @JvmStatic
    fun setUserStepsEnabled(enable: Boolean) = APIChecker.checkAndRunInExecutor("SessionReplay.setUserStepsEnabled") {
        SessionReplayLocator.getReplayStore().update { config: ReplayConfig ->
            changeStateWithCheck(config.isUserStepsEnabled(), enable, "User steps") {
                config.setUserStepsEnabled(enable)
            }
        }
    }
}
