/*
 * Holds the session replay settings and answers the capture code's questions about them. Server
 * values arrive as a JSON string through setKey, which writes the top-level log character limits
 * and then the fields of the nested session_replay object into corePref-delegated properties;
 * local switches set by callers sit in plain fields. Most checks combine both: a feature is ready
 * only when the server makes it available and its local switch is on, and repro features also need
 * session replay itself to be active. handle turns a mode level into the repro flags, and the
 * effective-mode getters fall back to 0 for modes the server disables.
 */
package ai.belmetor.library.sessionreplay.configurations

import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.internal.sharedpreferences.corePref
import ai.belmetor.library.sessionV3.di.SessionDependencies
import ai.belmetor.library.sessionreplay.SessionReplayProperties
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.extenstions.constructErrorMessage
import org.json.JSONObject

/**
 * Fallback stored when the session_replay object has no url key; getSessionLink treats this exact
 * value as no link and returns null.
 */
private const val SESSION_LINK_PREFIX_DEFAULT = "broken_link"
class SessionReplayConfig2: SessionReplayConfigurations {
    /**
     * Local switches, set through the interface setters and never by setKey; the flags start true,
     * the numbers at the values shown, and they live only as long as this instance, unlike the
     * corePref-backed values below.
     */
    private var sdkEnabled: Boolean = true
    private var sessionReplayEnabled: Boolean = true
    private var networkLogsEnabled: Boolean = true
    private var ibgLogsEnabled: Boolean = true
    private var userStepsEnabled: Boolean = true
    private var reproScreenshotsFlag: Boolean = true
    private var reproStepsFlag: Boolean = true
    private var reproStepsEnabledSdk: Boolean = true
    private var reproScreenshotsSdkFlag: Boolean = true
    /**
     * Raw modes as set by callers; read them through getEffectiveReproMode and
     * getEffectiveScreenshotMode, which substitute 0 when the server has switched the chosen mode
     * off.
     */
    private var reproMode: Int = 0
    private var screenshotMode: Int = 0
    /**
     * Per-session cap set by callers; it is separate from maxLogs, which comes from the server's
     * max_logs key.
     */
    private var maxLogsPerSession: Int = 1000
    /**
     * Starts true for each new instance; only setColdLaunchPending changes it.
     */
    private var coldLaunchPending: Boolean = true

    /**
     * Server-driven values, each delegated to corePref with its property definition from
     * SessionReplayProperties.instance. The JvmName annotations give the generated accessors a
     * Pref suffix; without them, accessors such as setSrAvailable or isMonitoringAvailable would
     * share JVM signatures with the explicit methods of this class and fail to compile.
     */
    @get:JvmName("srAvailablePref") @set:JvmName("srAvailablePref")
    private var srAvailable: Boolean by corePref(SessionReplayProperties.instance.enabled)
    @get:JvmName("networkLogsAvailablePref") @set:JvmName("networkLogsAvailablePref")
    private var networkLogsAvailable: Boolean by corePref(SessionReplayProperties.instance.network)
    @get:JvmName("networkLogLimitPref") @set:JvmName("networkLogLimitPref")
    private var networkLogLimit: Int by corePref(SessionReplayProperties.instance.networkLimit)
    @get:JvmName("ibgLogsAvailablePref") @set:JvmName("ibgLogsAvailablePref")
    private var ibgLogsAvailable: Boolean by corePref(SessionReplayProperties.instance.sdkLog)
    @get:JvmName("ibgLogsLimitPref") @set:JvmName("ibgLogsLimitPref")
    private var ibgLogsLimit: Int by corePref(SessionReplayProperties.instance.sdkLogLimit)
    @get:JvmName("userStepsAvailablePref") @set:JvmName("userStepsAvailablePref")
    private var userStepsAvailable: Boolean by corePref(SessionReplayProperties.instance.userSteps)
    @get:JvmName("isReproScreenshotsAvailablePref") @set:JvmName("isReproScreenshotsAvailablePref")
    private var isReproScreenshotsAvailable: Boolean by corePref(SessionReplayProperties.instance.screenshots)
    @get:JvmName("maxSDKSizePref") @set:JvmName("maxSDKSizePref")
    private var maxSDKSize: Float by corePref(SessionReplayProperties.instance.maxSdkMb)
    @get:JvmName("maxLogsPref") @set:JvmName("maxLogsPref")
    private var maxLogs: Int  by corePref(SessionReplayProperties.instance.maxLogs)
    @get:JvmName("samplingRatePref") @set:JvmName("samplingRatePref")
    private var samplingRate: Int by corePref(SessionReplayProperties.instance.samplingRate)
    @get:JvmName("maxSessionSizePref") @set:JvmName("maxSessionSizePref")
    private var maxSessionSize: Float  by corePref(SessionReplayProperties.instance.maxSessionMb)
    @get:JvmName("maxScreenshotsSizePerSessionPref") @set:JvmName("maxScreenshotsSizePerSessionPref")
    private var maxScreenshotsSizePerSession: Float by corePref(SessionReplayProperties.instance.maxSessionScreenshotsMb)
    @get:JvmName("isMonitoringAvailablePref") @set:JvmName("isMonitoringAvailablePref")
    private var isMonitoringAvailable: Boolean by corePref(SessionReplayProperties.instance.monitoringAvailable)
    @get:JvmName("internalSessionLinkPrefixPref") @set:JvmName("internalSessionLinkPrefixPref")
    private var internalSessionLinkPrefix: String by corePref(SessionReplayProperties.instance.sessionLink)
    @get:JvmName("isCallbackEnabledPref") @set:JvmName("isCallbackEnabledPref")
    private var isCallbackEnabled: Boolean by corePref(SessionReplayProperties.instance.callbackEnabled)
    @get:JvmName("screenshotsCompressionQualityPref") @set:JvmName("screenshotsCompressionQualityPref")
    private var screenshotsCompressionQuality: Float by corePref(SessionReplayProperties.instance.screenshotsCompression)
    @get:JvmName("screenshotsCompressionHighPref") @set:JvmName("screenshotsCompressionHighPref")
    private var screenshotsCompressionHigh: Float by corePref(SessionReplayProperties.instance.screenshotsCompressionHigh)
    @get:JvmName("duplicatesHammingDistancePref") @set:JvmName("duplicatesHammingDistancePref")
    private var duplicatesHammingDistance: Int by corePref(SessionReplayProperties.instance.duplicatesHammingDistance)
    @get:JvmName("debouncingDurationPref") @set:JvmName("debouncingDurationPref")
    private var debouncingDuration: Int by corePref(SessionReplayProperties.instance.debouncingDuration)
    @get:JvmName("scrollingTriggerPref") @set:JvmName("scrollingTriggerPref")
    private var scrollingTrigger: Boolean by corePref(SessionReplayProperties.instance.scrollingTrigger)
    @get:JvmName("isScreenshotFrequencyEnabledPref") @set:JvmName("isScreenshotFrequencyEnabledPref")
    private var isScreenshotFrequencyEnabled: Boolean by corePref(SessionReplayProperties.instance.screenshotFrequency)
    @get:JvmName("isScreenshotInteractionEnabledPref") @set:JvmName("isScreenshotInteractionEnabledPref")
    private var isScreenshotInteractionEnabled: Boolean by corePref(SessionReplayProperties.instance.screenshotInteraction)
    @get:JvmName("isScreenshotsGrayScaleEnabledPref") @set:JvmName("isScreenshotsGrayScaleEnabledPref")
    private var isScreenshotsGrayScaleEnabled: Boolean by corePref(SessionReplayProperties.instance.screenshotsGrayScale)
    @get:JvmName("isScreenshotsDhashEnabledPref") @set:JvmName("isScreenshotsDhashEnabledPref")
    private var isScreenshotsDhashEnabled: Boolean by corePref(SessionReplayProperties.instance.screenshotsDhashEnabled)

    /**
     * This and the other private setters are called only from the parse methods during setKey, so
     * callers cannot change these server values directly.
     */
    private fun setIbgLogsLimit(ibgLogsLimit: Int) {
        this.ibgLogsLimit = ibgLogsLimit
    }

    private fun setIbgLogsAvailable(ibgLogsAvailable: Boolean) {
        this.ibgLogsAvailable = ibgLogsAvailable
    }

    private fun setNetworkLogLimit(networkLogsLimit: Int) {
        this.networkLogLimit = networkLogsLimit
    }

    private fun setSrAvailable(srAvailable: Boolean) {
        this.srAvailable = srAvailable
    }

    override fun setSdkEnabled(sdkEnabled: Boolean) {
        this.sdkEnabled = sdkEnabled
    }

    /**
     * Ready means both gates pass: the server-side availability written by setKey and the local
     * enabled switch; isIbgLogsReady and isUserStepsReady follow the same rule.
     */
    override fun isNetworkLogsReady(): Boolean {
        return isNetworkLogsAvailable() && isNetworkLogsEnabled()
    }

    override fun setNetworkLogsEnabled(networkLogsEnabled: Boolean) {
        this.networkLogsEnabled = networkLogsEnabled
    }

    override fun isIbgLogsReady(): Boolean {
        return isIbgLogsAvailable() && isIbgLogsEnabled()
    }


    override fun setSessionReplayEnabled(sessionReplayEnabled: Boolean) {
        this.sessionReplayEnabled = sessionReplayEnabled
    }

    override fun isNetworkLogsAvailable(): Boolean {
        return networkLogsAvailable
    }

    /**
     * Public, but handle also writes it whenever modesMap has key 4.
     */
    fun setReproStepsFlag(reproStepsFlag: Boolean) {
        this.reproStepsFlag = reproStepsFlag
    }

    override fun isReproScreenshotsFlag(): Boolean {
        return reproScreenshotsFlag
    }

    override fun getDuplicatesHammingDistance(): Int {
        return duplicatesHammingDistance
    }

    override fun getSamplingRate(): Int {
        return samplingRate
    }

    override fun isSdkEnabled(): Boolean {
        return sdkEnabled
    }

    fun setReproScreenshotsFlag(reproScreenshotsFlag: Boolean) {
        this.reproScreenshotsFlag = reproScreenshotsFlag
    }

    override fun getScreenshotsCompressionQuality(): Float {
        return screenshotsCompressionQuality
    }

    override fun isScrollingTrigger(): Boolean {
        return scrollingTrigger
    }

    override fun isIbgLogsEnabled(): Boolean {
        return ibgLogsEnabled
    }

    private fun setMaxSessionSize(maxSessionSize: Float) {
        this.maxSessionSize = maxSessionSize
    }

    private fun setMaxLogs(maxLogs: Int) {
        this.maxLogs = maxLogs
    }

    private fun setNetworkLogsAvailable(networkLogsAvailable: Boolean) {
        this.networkLogsAvailable = networkLogsAvailable
    }

    private fun setScreenshotFrequencyEnabled(screenshotFrequencyEnabled: Boolean) {
        this.isScreenshotFrequencyEnabled = screenshotFrequencyEnabled
    }

    private fun setScreenshotInteractionEnabled(screenshotInteractionEnabled: Boolean) {
        this.isScreenshotInteractionEnabled = screenshotInteractionEnabled
    }

    private fun setScreenshotsDhashEnabled(screenshotsDhashEnabled: Boolean) {
        this.isScreenshotsDhashEnabled = screenshotsDhashEnabled
    }

    private fun setScreenshotsGrayScaleEnabled(screenshotsGrayScaleEnabled: Boolean) {
        this.isScreenshotsGrayScaleEnabled = screenshotsGrayScaleEnabled
    }

    private fun setScrollingTrigger(scrollingTrigger: Boolean) {
        this.scrollingTrigger = scrollingTrigger
    }


    private fun setUserStepsAvailable(userStepsAvailable: Boolean) {
        this.userStepsAvailable = userStepsAvailable
    }

    override fun isUserStepsReady(): Boolean {
        return isUserStepsAvailable() && isUserStepsEnabled()
    }

    override fun setIbgLogsEnabled(ibgLogsEnabled: Boolean) {
        this.ibgLogsEnabled = ibgLogsEnabled
    }

    override fun setUserStepsEnabled(userStepsEnabled: Boolean) {
        this.userStepsEnabled = userStepsEnabled
    }


    override fun getNetworkLogLimit(): Int {
        return networkLogLimit
    }

    override fun isMonitoringAvailable(): Boolean {
        return isMonitoringAvailable
    }

    fun setMonitoringAvailable(monitoringAvailable: Boolean) {
        this.isMonitoringAvailable = monitoringAvailable
    }

    override fun getMaxLogsPerSession(): Int {
        return maxLogsPerSession
    }

    override fun getMaxLogs(): Int {
        return maxLogs
    }

    // Repro mode 2 falls back to 0 while gray scale screenshots are disabled
    override fun getEffectiveReproMode(): Int {
        // Any value other than 2 passes through untouched, whatever the gray scale setting.
        return if (reproMode == 2 && !isScreenshotsGrayScaleEnabled()) {
            0
        } else {
            reproMode
        }
    }

    private fun setMaxSdkSize(maxSdkSize: Float) {
        this.maxSDKSize = maxSdkSize
    }

    private fun setMaxScreenshotsSizePerSession(screenshotsSizePerSession: Float) {
        this.maxScreenshotsSizePerSession = screenshotsSizePerSession
    }

    private fun setInternalSessionLinkPrefix(internalSessionLinkPrefix: String) {
        this.internalSessionLinkPrefix = internalSessionLinkPrefix
    }

    private fun setScreenshotsCompressionHigh(screenshotsCompressionHigh: Float) {
        this.screenshotsCompressionHigh = screenshotsCompressionHigh
    }

    private fun setScreenshotsCompressionQuality(screenshotsCompressionQuality: Float) {
        this.screenshotsCompressionQuality = screenshotsCompressionQuality
    }

    private fun setCallbackEnabled(callbackEnabled: Boolean) {
        this.isCallbackEnabled = callbackEnabled
    }

    /**
     * Called only from parseSessionReplayConfig, so the shared rate changes only when setKey
     * receives a session_replay object.
     */
    private fun setSamplingRate(samplingRate: Int) {
        this.samplingRate = samplingRate
        // New v3 sessions draw their replay against this rate.
        SessionDependencies.SessionSampling.srSamplingRate = samplingRate
    }

    // Screenshot modes 2 (frequency) and 1 (interaction) fall back to 0 when that mode is disabled
    override fun getEffectiveScreenshotMode(): Int {
        // Example: mode 1 with screenshot_interaction false gives 0, mode 2 with
        // screenshot_frequency true stays 2, and any other value is returned unchanged.
        return if (screenshotMode == 2 && !isScreenshotFrequencyEnabled()) {
            0
        } else if (screenshotMode == 1 && !isScreenshotInteractionEnabled()) {
            0
        } else screenshotMode
    }

    private fun setDebouncingDuration(debouncingDuration: Int) {
        this.debouncingDuration = debouncingDuration
    }

    private fun setDuplicatesHammingDistance(duplicatesHammingDistance: Int) {
        this.duplicatesHammingDistance = duplicatesHammingDistance
    }

    /**
     * Writes only the in-memory per-session cap; the server's max_logs value stays in maxLogs.
     */
    override fun setMaxLogsPerSession(maxLogsPerSession: Int) {
        this.maxLogsPerSession = maxLogsPerSession
    }




    override fun setReproMode(reproMode: Int) {
        this.reproMode = reproMode
    }

    override fun setScreenshotMode(screenshotMode: Int) {
        this.screenshotMode = screenshotMode
    }

    /**
     * Reads the top-level char limits and returns the same object so setKey can chain it into
     * parseSessionReplayConfig. It runs on every setKey, so a config without these keys resets the
     * limits to 10240 and 500 instead of keeping earlier values.
     */
    private fun parseLogCharLimits(jsonObject: JSONObject): JSONObject {
        setNetworkLogLimit(
            jsonObject.optInt(
                "network_log_char_limit",
                10240
            )
        )
        setIbgLogsLimit(
            jsonObject.optInt(
                "instabug_log_char_limit",
                500
            )
        )
        return jsonObject;
    }

    /**
     * Applies a server config string. Any throwable, including invalid JSON, is caught, reported
     * through InstabugCore and logged, so callers never see it.
     */
    override fun setKey(newConfig: String) {
        try {
            // Malformed JSON throws here before any setter runs, so every value stays as it was; a
            // failure later in parsing would leave the settings already written in place.
            val jsonObject = JSONObject(newConfig)




            // The limits are applied first and whether or not session_replay exists; the rest
            // changes only if that object is present.
            parseSessionReplayConfig(parseLogCharLimits(jsonObject))


        } catch (e: Throwable) {
            val message =
                "Something Went Wrong While Handling Session Replay Configurations Change".constructErrorMessage(e)
            InstabugCore.reportError(e, message)
            BelmetorSDKLogger.e("BELMETOR-Core", message, e)
        }
    }

    /**
     * Example: with no url key the prefix becomes broken_link and this returns null; any other
     * stored string is returned as is.
     */
    override fun getSessionLink(): String? {
        return getInternalSessionLinkPrefix().let {
            if (it == SESSION_LINK_PREFIX_DEFAULT) null else it
        }
    }

    /**
     * Only reached from parseSessionReplayConfig, so these values change only when session_replay
     * exists; a missing key then writes the default shown, such as compression 0.25 and hamming
     * distance 2. optDouble yields a Double that is narrowed to Float.
     */
    private fun parseScreenshotConfig(sessionReplayObject: JSONObject): JSONObject {
        setScreenshotsCompressionQuality(
            sessionReplayObject.optDouble("screenshots_compression", 0.25).toFloat()
        )
        setScreenshotsCompressionHigh(

            sessionReplayObject.optDouble("screenshots_compression_high", 0.5).toFloat()
        )

        setDuplicatesHammingDistance(
            sessionReplayObject.optInt("duplicates_hamming_distance", 2)
        )
        setDebouncingDuration(
            sessionReplayObject.optInt(
                "debouncing_duration",
                500
            )
        )
        setScrollingTrigger(
            sessionReplayObject.optBoolean("scrolling_trigger", false)
        )

        setScreenshotFrequencyEnabled(
            sessionReplayObject.optBoolean("screenshot_frequency", true)
        )

        setScreenshotInteractionEnabled(
            sessionReplayObject.optBoolean("screenshot_interaction", true)
        )
        setScreenshotsGrayScaleEnabled(
            sessionReplayObject.optBoolean("screenshots_gray_scale", true)
        )
        setScreenshotsDhashEnabled(
            sessionReplayObject.optBoolean("screenshots_dhash_enabled", true)
        )
        return sessionReplayObject;
    }

    /**
     * Maps the log type name to its char limit: IBG_LOG gives ibgLogsLimit, NETWORK_LOG gives
     * networkLogLimit, and any other string, including these names in another case, gets the
     * largest Int.
     */
    override fun getLogLimit(logType: String): Int {
        return when (logType) {
            "IBG_LOG" -> {
                getIbgLogsLimit()
            }
            "NETWORK_LOG" -> {
                getNetworkLogLimit()
            }
            else -> {
                Int.MAX_VALUE
            }
        }
    }


    /**
     * Returns null and changes nothing when session_replay is absent or not an object, so the
     * previous server values remain; otherwise every key below is rewritten, falling back to the
     * default shown when missing. Only enabled defaults to false, so an object without it switches
     * replay off and makes isSessionReplayActive false.
     */
    private fun parseSessionReplayConfig(jsonObject: JSONObject): JSONObject? {
        return jsonObject.optJSONObject("session_replay")?.also { sessionReplayObject ->
            setSrAvailable(sessionReplayObject.optBoolean("enabled", false))
            // The remaining flags default to true, so an empty session_replay object marks network
            // logs, user steps, screenshots, SDK logs, monitoring and callbacks all available.
            setNetworkLogsAvailable(sessionReplayObject.optBoolean("network", true))
            setUserStepsAvailable(sessionReplayObject.optBoolean("user_steps", true))
            setReproScreenshotsAvailable(
                sessionReplayObject.optBoolean(
                    "screenshots",
                    true
                )
            )
            setIbgLogsAvailable(
                sessionReplayObject.optBoolean(
                    "instabug_log",
                    true
                )
            )
            setMaxSdkSize(sessionReplayObject.optDouble("max_sdk_mb", 50.0).toFloat())
            setMaxLogs(sessionReplayObject.optInt("max_logs", 500))
            setSamplingRate(sessionReplayObject.optInt("sampling_rate", 30))
            setMaxSessionSize(sessionReplayObject.optDouble("max_session_mb", 15.0).toFloat())
            setMaxScreenshotsSizePerSession(sessionReplayObject.optDouble("max_session_screenshots_mb", 2.0).toFloat())
            setMonitoringAvailable(sessionReplayObject.optBoolean("monitoring_metadata_enabled", true))
            setInternalSessionLinkPrefix(sessionReplayObject.optString("url", SESSION_LINK_PREFIX_DEFAULT))
            setCallbackEnabled(sessionReplayObject.optBoolean("callback_enabled", true))
            // Runs on the same nested object, so the screenshot keys are read from session_replay,
            // not from the top level.
            parseScreenshotConfig(sessionReplayObject)
        }
    }



    private fun getInternalSessionLinkPrefix(): String {
        return internalSessionLinkPrefix
    }

    override fun isScreenshotsDhashEnabled(): Boolean {
        return isScreenshotsDhashEnabled
    }

    override fun isCallbackEnabled(): Boolean {
        return isCallbackEnabled
    }


    override fun isUserStepsAvailable(): Boolean {
        return userStepsAvailable
    }

    override fun isNetworkLogsEnabled(): Boolean {
        return networkLogsEnabled
    }

    override fun isIbgLogsAvailable(): Boolean {
        return ibgLogsAvailable
    }

    override fun getMaxSessionSize(): Float {
        return maxSessionSize
    }

    fun getIbgLogsLimit(): Int {
        return ibgLogsLimit
    }

    /**
     * Returns the stored mode without the fallback that getEffectiveScreenshotMode applies;
     * getReproMode below does the same for repro mode.
     */
    fun getScreenshotMode(): Int {
        return screenshotMode
    }

    fun getReproMode(): Int {
        return reproMode
    }

    fun isScreenshotFrequencyEnabled(): Boolean {
        return isScreenshotFrequencyEnabled
    }

    fun isScreenshotInteractionEnabled(): Boolean {
        return isScreenshotInteractionEnabled
    }

    fun isScreenshotsGrayScaleEnabled(): Boolean {
        return isScreenshotsGrayScaleEnabled
    }

    override fun getReproProxyAuthId(): Int {
        return 3
    }

    /**
     * Reads only key 4 and ignores every other entry; if it is missing, no flag changes. The value
     * works as a level: above 0 enables repro steps and above 1 also screenshots, setting both the
     * flag and the SDK copy. Example: 1 turns steps on and screenshots off, 2 turns both on, 0 or
     * a negative value turns both off.
     */
    override fun handle(modesMap: Map<Int, Int>) {
        modesMap[4]?.let {
            setReproStepsFlag(it > 0)
            setReproStepsEnabledSDK(it > 0)
            setReproScreenshotsFlag(it > 1)
            setReproScreenShotsEnabledSDK(it > 1)
        }
    }

    override fun isReproScreenShotsEnabledSDK(): Boolean {
        return reproScreenshotsSdkFlag
    }

    override fun isReproScreenshotsAvailable(): Boolean {
        return isReproScreenshotsAvailable
    }

    /**
     * Needs three gates: the SDK flag set by handle or setReproScreenShotsEnabledSDK, an active
     * session replay, and the server's screenshots availability.
     */
    override fun isReproScreenshotsEnabled(): Boolean {
        return isReproScreenShotsEnabledSDK() && isSessionReplayActive() && isReproScreenshotsAvailable()
    }

    /**
     * Unlike screenshots, steps need no server availability flag, only the SDK flag and an active
     * session replay.
     */
    override fun isReproStepsEnabled(): Boolean {
        return isReproStepsEnabledSDK() && isSessionReplayActive()
    }

    override fun isReproStepsEnabledSDK(): Boolean {
        return reproStepsEnabledSdk
    }

    /**
     * Active only when the local switch is on and the server's enabled key was true; since that
     * key defaults to false, a session_replay object without it disables replay.
     */
    override fun isSessionReplayActive(): Boolean {
        return sessionReplayEnabled && isSrAvailable()
    }

    override fun setReproScreenShotsEnabledSDK(reproScreenShotsEnabledSdk: Boolean) {
        reproScreenshotsSdkFlag = reproScreenShotsEnabledSdk
    }

    override fun setReproScreenshotsAvailable(reproScreenshotsAvailable: Boolean) {
        this.isReproScreenshotsAvailable = reproScreenshotsAvailable
    }

    override fun setReproStepsEnabledSDK(reproStepsEnabledSdk: Boolean) {
        this.reproStepsEnabledSdk = reproStepsEnabledSdk
    }

    override fun isUserStepsEnabled(): Boolean {
        return  userStepsEnabled
    }

    override fun getDebouncingDuration(): Int {
        return debouncingDuration
    }

    override fun isSrAvailable(): Boolean {
        return srAvailable
    }

    override fun isReproStepsFlag(): Boolean {
        return reproStepsFlag
    }

    override fun getMaxScreenshotsSizePerSession(): Float {
        return maxScreenshotsSizePerSession
    }

    override fun getScreenshotsCompressionHigh(): Float {
        return screenshotsCompressionHigh
    }

    override fun getMaxSdkSize(): Float {
        return maxSDKSize
    }

    override fun isColdLaunchPending(): Boolean {
        return coldLaunchPending
    }

    override fun setColdLaunchPending(coldLaunchPending: Boolean) {
        this.coldLaunchPending = coldLaunchPending
    }
}
