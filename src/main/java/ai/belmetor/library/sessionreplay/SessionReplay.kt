/*
 * Public entry points for configuring session replay. Most setters register a callback with
 * SessionReplayLocator.replayStore that receives the SessionReplayConfigurations and writes to it.
 * setEnabled and the logs and user-steps setters first pass through
 * APIChecker.checkAndRunInExecutor. Out-of-range values become logged errors, or a clamped value
 * for the capture interval. Feature toggles share changeStateWithCheck, which blocks enabling a
 * feature the account does not have.
 */
package ai.belmetor.library.sessionreplay

import ai.belmetor.library.OnSessionReplayLinkReady
import ai.belmetor.library.SessionSyncListener
import ai.belmetor.library.apichecker.APIChecker
import ai.belmetor.library.sessionreplay.configurations.SessionReplayConfigurations
import ai.belmetor.library.sessionreplay.di.SessionReplayLocator
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.extenstions.logError
import ai.belmetor.library.util.extenstions.logVerbose

object SessionReplay {
    /**
     * Only the case of enabling an unavailable feature is refused, with an error log. Every other
     * case runs actionOnAvailable, so disabling works even when the feature is unavailable: for
     * example, isAvailable false with shouldEnabled false runs the action and logs the disabled
     * message.
     */
    fun changeStateWithCheck(
        isAvailable: Boolean,
        shouldEnabled: Boolean,
        logPrefix: String? = null,
        actionOnAvailable: () -> Unit,
    ) {
        if (!isAvailable && shouldEnabled) {
            // When logPrefix is given, it names the feature at the start of each message.
            if (logPrefix != null) {
                ("$logPrefix for " +
                    "Session Replay could not be enabled as it's currently disabled for your Belmetor company account. Please contact customer support for further assistance.").logError()
            } else {
                "Session Replay could not be enabled as it's currently disabled for your Belmetor company account. Please contact customer support for further assistance.".logError()
            }
        } else {
            // Runs before the verbose log, so the message follows the state change.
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
        // If getting the session store or setting its listener throws, the callback receives null
        // at once. A link later passed to the listener reaches the callback through
        // APIChecker.checkAndRunOrThrow.
        runCatching {
            val sessionStore = SessionReplayLocator.sessionStore
            sessionStore.setLinkReadyListener { link ->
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
        // Unlike setEnabled, this setter and the interval and quality setters register directly
        // with the store, without APIChecker.
        SessionReplayLocator.replayStore.registerCallback { config: SessionReplayConfigurations ->
            when (mode) {
                0, 1, 2 -> config.setScreenshotMode(mode)
                else -> {
                    BelmetorSDKLogger.e(
                        "BELMETOR-SR",
                        "[Belmetor] Invalid screenshot capture mode. Please select one of the allowed modes: INTERACTIONS, FREQUENCY, or NAVIGATION.",
                    )
                    // Leaves only this lambda, so the stored mode stays as it was.
                    return@registerCallback
                }
            }
        }
    }

    /**
     * Enable or disable session replay.
     */
    @JvmStatic
    fun setEnabled(enabled: Boolean) = APIChecker.checkAndRunInExecutor("SessionReplay.setEnabled") {
        // Enabling is refused while session replay is not available for the account.
        SessionReplayLocator.replayStore.registerCallback { config: SessionReplayConfigurations ->
            changeStateWithCheck(config.isSrAvailable(), enabled) {
                config.setSessionReplayEnabled(enabled)
            }
        }
    }

    /**
     * Enable or disable Belmetor logs.
     */

    @JvmStatic
    @Suppress("cast")
    fun setBelmetorLogsEnabled(enable: Boolean) = APIChecker.checkAndRunInExecutor("SessionReplay.setBelmetorLogsEnabled") {
        // Same rule: enabling is refused while the logs are not available for the account.
        SessionReplayLocator.replayStore.registerCallback { config: SessionReplayConfigurations ->
            changeStateWithCheck(config.isIbgLogsAvailable(), enable, "Belmetor logs") {
                // Passing false is applied even when the logs are unavailable.
                config.setIbgLogsEnabled(enable)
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
        SessionReplayLocator.replayStore.registerCallback { config: SessionReplayConfigurations ->
            changeStateWithCheck(config.isNetworkLogsAvailable(), enable, "Network logs") {
                // Like the other toggles, disabling is applied whatever the availability.
                config.setNetworkLogsEnabled(enable)
            }
        }
    }

    /**
     * The interval is written whatever the current mode, with an error log when the mode is not 2.
     * Values below 500 are raised to 500 with a log: for example, 200 passes 500 and 800 passes
     * 800.
     */
    @JvmStatic
    fun setScreenshotCaptureInterval(interval: Int) {
        SessionReplayLocator.replayStore.registerCallback { config: SessionReplayConfigurations ->
            // Mode 2 is the FREQUENCY capturing mode
            if (config.effectiveScreenshotMode != 2) {
                BelmetorSDKLogger.e(
                    "BELMETOR-SR",
                    "[Belmetor] Screenshot capture interval set, but capturing mode is not FREQUENCY. The interval will be used once capturing mode is set to FREQUENCY.",
                )
            }
            when {
                interval < 500 -> {
                    BelmetorSDKLogger.e(
                        "BELMETOR-SR",
                        "[Belmetor] Screenshot capture interval $interval ms is below the allowed range, which is 500 ms. Your screenshot capture interval is now set to the 500 ms.",
                    )
                    config.setMaxLogsPerSession(
                        500,
                    )
                }
                else -> config.setMaxLogsPerSession(interval)
            }
        }
    }

    /**
     * Quality 0, 1 or 2 goes to setReproMode; any other value only logs an error and leaves the
     * setting unchanged.
     */
    @JvmStatic
    fun setScreenshotQuality(quality: Int) {
        SessionReplayLocator.replayStore.registerCallback { config: SessionReplayConfigurations ->
            when (quality) {
                0, 1, 2 -> config.setReproMode(quality)

                else -> BelmetorSDKLogger.e(
                    "BELMETOR-SR",
                    "[Belmetor] Invalid screenshot quality mode. Please select one of the allowed modes: NORMAL, HIGH, or GREYSCALE.",
                )
            }
        }
    }

    @JvmStatic
    fun setSyncCallback(sessionSyncListener: SessionSyncListener?) {
        // Stored on the locator directly, with no checks or executor; passing null sets it to
        // null.
        SessionReplayLocator.sessionSyncListener = sessionSyncListener
    }

    /**
     * Enable or disable user steps.
     */
    @JvmStatic
    fun setUserStepsEnabled(enable: Boolean) = APIChecker.checkAndRunInExecutor("SessionReplay.setUserStepsEnabled") {
        SessionReplayLocator.replayStore.registerCallback { config: SessionReplayConfigurations ->
            changeStateWithCheck(config.isUserStepsAvailable(), enable, "User steps") {
                // When enable is false, this runs even if user steps are unavailable.
                config.setUserStepsEnabled(enable)
            }
        }
    }
}
