/*
 * Keeps the session replay setting keys together with their typed defaults, one Kotlin Pair per
 * setting: first is the key string, and second is the Boolean, Integer, Float or String default.
 * Callers reach every Pair through the single instance, and each field has exactly one getter that
 * returns it. Because a Kotlin Pair and its boxed values are immutable, sharing the same objects
 * across callers cannot let one caller change another's defaults.
 */
package ai.belmetor.library.sessionreplay;

import androidx.annotation.NonNull;

import kotlin.Pair;
import kotlin.TuplesKt;

/**
 * Session replay settings, each built by TuplesKt.to from a key string and a default value.
 * The getters hand out these shared static constants, so every caller gets the same objects.
 */
public final class SessionReplayProperties {

    /**
     * Assigned first during class initialization, before the Pair fields below exist. That is
     * harmless because the constructor reads nothing and the getters read the static fields only
     * when called.
     */
    @NonNull
    public static final SessionReplayProperties instance = new SessionReplayProperties();

    /**
     * One of only two Boolean settings whose default is false, the other being scrollingTrigger;
     * every other Boolean here defaults to true.
     */
    @NonNull
    private static final Pair<String, Boolean> sessionReplayEnabled = TuplesKt.to("session_replay_enabled", false);

    @NonNull
    private static final Pair<String, Boolean> sessionReplayNetwork = TuplesKt.to("session_replay_network", true);

    /**
     * Here second is the boxed Integer 10240 and never null, since every default in this class is
     * a literal.
     */
    @NonNull
    private static final Pair<String, Integer> sessionReplayNetworkLimit = TuplesKt.to("session_replay_network_limit", 10240);

    /**
     * The getter for this field is getSdkLog, and its key string does not follow the field name,
     * so search by getter or key when tracing uses.
     */
    @NonNull
    private static final Pair<String, Boolean> sessionReplaySdkLog = TuplesKt.to("session_replay_instabug_log", true);

    @NonNull
    private static final Pair<String, Integer> sessionReplaySdkLogLimit = TuplesKt.to("session_replay_instabug_log_limit", 500);

    @NonNull
    private static final Pair<String, Boolean> sessionReplayUserSteps = TuplesKt.to("session_replay_user_steps", true);

    @NonNull
    private static final Pair<String, Boolean> sessionReplayScreenshots = TuplesKt.to("session_replay_screenshots", true);

    /**
     * Float defaults such as 50f can hold a fractional part, unlike the Integer settings, and the
     * Pair is typed Pair<String, Float>, so readers must take the second value as a Float.
     */
    @NonNull
    private static final Pair<String, Float> sessionReplayMaxSdkMb = TuplesKt.to("session_replay_max_sdk_mb", 50f);

    @NonNull
    private static final Pair<String, Integer> sessionReplayMaxLogs = TuplesKt.to("session_replay_max_logs", 500);

    @NonNull
    private static final Pair<String, Integer> sessionReplaySamplingRate = TuplesKt.to("session_replay_sampling_rate", 30);

    @NonNull
    private static final Pair<String, Float> sessionReplayMaxSessionMb = TuplesKt.to("session_replay_max_session_mb", 15f);

    /**
     * Its default of 2f is smaller than the 15f of sessionReplayMaxSessionMb just above.
     */
    @NonNull
    private static final Pair<String, Float> sessionReplayMaxSessionScreenshotsMb = TuplesKt.to("session_replay_max_session_screenshots_mb", 2f);

    @NonNull
    private static final Pair<String, Boolean> sessionReplayMonitoringAvailable = TuplesKt.to("session_replay_monitoring_available", true);

    /**
     * The only String setting; its default is the non-empty literal broken_link, not an empty
     * string.
     */
    @NonNull
    private static final Pair<String, String> srSessionLink = TuplesKt.to("sr_session_link", "broken_link");

    @NonNull
    private static final Pair<String, Boolean> sessionReplayCallbackEnabled = TuplesKt.to("session_replay_callback_enabled", true);

    /**
     * The default of 0.25f is half the 0.5f of screenshotsCompressionHigh below.
     */
    @NonNull
    private static final Pair<String, Float> sessionReplayScreenshotsCompression = TuplesKt.to("session_replay_screenshots_compression", 0.25f);


    /**
     * This key and the next three lack the session_replay_ prefix that most keys here carry, so
     * lookups must use the exact strings.
     */
    @NonNull
    private static final Pair<String, Float> screenshotsCompressionHigh = TuplesKt.to("screenshots_compression_high", 0.5f);

    @NonNull
    private static final Pair<String, Integer> duplicatesHammingDistance = TuplesKt.to("duplicates_hamming_distance", 2);

    /**
     * Shares its default of 500 with sessionReplayMaxLogs and sessionReplaySdkLogLimit, but these
     * remain three separate Pairs with distinct keys.
     */
    @NonNull
    private static final Pair<String, Integer> debouncingDuration = TuplesKt.to("debouncing_duration", 500);

    @NonNull
    private static final Pair<String, Boolean> scrollingTrigger = TuplesKt.to("scrolling_trigger", false);

    @NonNull
    private static final Pair<String, Boolean> sessionReplayScreenshotFrequency = TuplesKt.to("session_replay_screenshot_frequency", true);

    @NonNull
    private static final Pair<String, Boolean> sessionReplayScreenshotInteraction = TuplesKt.to("session_replay_screenshot_interaction", true);

    @NonNull
    private static final Pair<String, Boolean> sessionReplayScreenshotsGrayScale = TuplesKt.to("session_replay_screenshots_gray_scale", true);

    @NonNull
    private static final Pair<String, Boolean> sessionReplayScreenshotsDhashEnabled = TuplesKt.to("session_replay_screenshots_dhash_enabled", true);


    /**
     * Private, so instance is the only object this class creates.
     */
    private SessionReplayProperties() {
    }


    /**
     * Getter names drop the sessionReplay prefix of the fields; for example, getCallbackEnabled
     * returns sessionReplayCallbackEnabled. Each getter returns the same Pair on every call.
     */
    @NonNull
    public final Pair<String, Boolean> getCallbackEnabled() {
        return sessionReplayCallbackEnabled;
    }

    @NonNull
    public final Pair<String, Integer> getDebouncingDuration() {
        return debouncingDuration;
    }

    @NonNull
    public final Pair<String, Integer> getDuplicatesHammingDistance() {
        return duplicatesHammingDistance;
    }

    @NonNull
    public final Pair<String, Integer> getSdkLogLimit() {
        return sessionReplaySdkLogLimit;
    }

    @NonNull
    public final Pair<String, Float> getMaxSessionScreenshotsMb() {
        return sessionReplayMaxSessionScreenshotsMb;
    }

    @NonNull
    public final Pair<String, Float> getMaxSessionMb() {
        return sessionReplayMaxSessionMb;
    }

    @NonNull
    public final Pair<String, Boolean> getMonitoringAvailable() {
        return sessionReplayMonitoringAvailable;
    }

    @NonNull
    public final Pair<String, Integer> getNetworkLimit() {
        return sessionReplayNetworkLimit;
    }

    @NonNull
    public final Pair<String, Float> getScreenshotsCompressionHigh() {
        return screenshotsCompressionHigh;
    }

    @NonNull
    public final Pair<String, Float> getScreenshotsCompression() {
        return sessionReplayScreenshotsCompression;
    }

    @NonNull
    public final Pair<String, Boolean> getScreenshotFrequency() {
        return sessionReplayScreenshotFrequency;
    }

    @NonNull
    public final Pair<String, Boolean> getScreenshotInteraction() {
        return sessionReplayScreenshotInteraction;
    }

    @NonNull
    public final Pair<String, Boolean> getScreenshotsDhashEnabled() {
        return sessionReplayScreenshotsDhashEnabled;
    }

    @NonNull
    public final Pair<String, Boolean> getScreenshots() {
        return sessionReplayScreenshots;
    }

    @NonNull
    public final Pair<String, Boolean> getScreenshotsGrayScale() {
        return sessionReplayScreenshotsGrayScale;
    }

    @NonNull
    public final Pair<String, Boolean> getScrollingTrigger() {
        return scrollingTrigger;
    }

    /**
     * Returns srSessionLink, the one Pair whose second value is a String.
     */
    @NonNull
    public final Pair<String, String> getSessionLink() {
        return srSessionLink;
    }

    @NonNull
    public final Pair<String, Boolean> getEnabled() {
        return sessionReplayEnabled;
    }

    @NonNull
    public final Pair<String, Boolean> getSdkLog() {
        return sessionReplaySdkLog;
    }

    @NonNull
    public final Pair<String, Integer> getMaxLogs() {
        return sessionReplayMaxLogs;
    }

    @NonNull
    public final Pair<String, Float> getMaxSdkMb() {
        return sessionReplayMaxSdkMb;
    }

    @NonNull
    public final Pair<String, Boolean> getNetwork() {
        return sessionReplayNetwork;
    }

    @NonNull
    public final Pair<String, Integer> getSamplingRate() {
        return sessionReplaySamplingRate;
    }

    /**
     * Last getter. The class has no setters, so these defaults change only by editing the field
     * initializers.
     */
    @NonNull
    public final Pair<String, Boolean> getUserSteps() {
        return sessionReplayUserSteps;
    }

}
