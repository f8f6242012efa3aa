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
     * The only instance, since the constructor is private.
     */
    @NonNull
    public static final SessionReplayProperties instance = new SessionReplayProperties();

    /**
     * Defaults to false; scrolling_trigger is the only other false default here.
     */
    @NonNull
    private static final Pair sessionReplayEnabled = TuplesKt.to("session_replay_enabled", false);

    @NonNull
    private static final Pair sessionReplayNetwork = TuplesKt.to("session_replay_network", true);

    /**
     * Int default 10240; the mb limits below use float literals, so the stored number types
     * differ.
     */
    @NonNull
    private static final Pair sessionReplayNetworkLimit = TuplesKt.to("session_replay_network_limit", 10240);

    /**
     * The stored key differs from the field name; lookups go by the key string.
     */
    @NonNull
    private static final Pair sessionReplaySdkLog = TuplesKt.to("session_replay_instabug_log", true);

    @NonNull
    private static final Pair sessionReplaySdkLogLimit = TuplesKt.to("session_replay_instabug_log_limit", 500);

    @NonNull
    private static final Pair sessionReplayUserSteps = TuplesKt.to("session_replay_user_steps", true);

    @NonNull
    private static final Pair sessionReplayScreenshots = TuplesKt.to("session_replay_screenshots", true);

    /**
     * Float default 50f, like the 15f and 2f session limits below.
     */
    @NonNull
    private static final Pair sessionReplayMaxSdkMb = TuplesKt.to("session_replay_max_sdk_mb", 50f);

    @NonNull
    private static final Pair sessionReplayMaxLogs = TuplesKt.to("session_replay_max_logs", 500);

    @NonNull
    private static final Pair sessionReplaySamplingRate = TuplesKt.to("session_replay_sampling_rate", 30);

    @NonNull
    private static final Pair sessionReplayMaxSessionMb = TuplesKt.to("session_replay_max_session_mb", 15f);

    @NonNull
    private static final Pair sessionReplayMaxSessionScreenshotsMb = TuplesKt.to("session_replay_max_session_screenshots_mb", 2f);

    @NonNull
    private static final Pair sessionReplayMonitoringAvailable = TuplesKt.to("session_replay_monitoring_available", true);

    /**
     * The only text default here.
     */
    @NonNull
    private static final Pair srSessionLink = TuplesKt.to("sr_session_link", "broken_link");

    @NonNull
    private static final Pair sessionReplayCallbackEnabled = TuplesKt.to("session_replay_callback_enabled", true);

    /**
     * Default 0.25f, half of the 0.5f under screenshots_compression_high.
     */
    @NonNull
    private static final Pair sessionReplayScreenshotsCompression = TuplesKt.to("session_replay_screenshots_compression", 0.25f);


    @NonNull
    private static final Pair screenshotsCompressionHigh = TuplesKt.to("screenshots_compression_high", 0.5f);

    /**
     * Int default 2; the debouncing and log limits use 500.
     */
    @NonNull
    private static final Pair duplicatesHammingDistance = TuplesKt.to("duplicates_hamming_distance", 2);

    @NonNull
    private static final Pair debouncingDuration = TuplesKt.to("debouncing_duration", 500);

    @NonNull
    private static final Pair scrollingTrigger = TuplesKt.to("scrolling_trigger", false);

    @NonNull
    private static final Pair sessionReplayScreenshotFrequency = TuplesKt.to("session_replay_screenshot_frequency", true);

    @NonNull
    private static final Pair sessionReplayScreenshotInteraction = TuplesKt.to("session_replay_screenshot_interaction", true);

    @NonNull
    private static final Pair sessionReplayScreenshotsGrayScale = TuplesKt.to("session_replay_screenshots_gray_scale", true);

    @NonNull
    private static final Pair sessionReplayScreenshotsDhashEnabled = TuplesKt.to("session_replay_screenshots_dhash_enabled", true);


    /**
     * Private, so the shared instance is the only one.
     */
    private SessionReplayProperties() {
    }


    @NonNull
    public final Pair getCallbackEnabled() {
        return sessionReplayCallbackEnabled;
    }

    @NonNull
    public final Pair getDebouncingDuration() {
        return debouncingDuration;
    }

    @NonNull
    public final Pair getDuplicatesHammingDistance() {
        return duplicatesHammingDistance;
    }

    @NonNull
    public final Pair getSdkLogLimit() {
        return sessionReplaySdkLogLimit;
    }

    @NonNull
    public final Pair getMaxSessionScreenshotsMb() {
        return sessionReplayMaxSessionScreenshotsMb;
    }

    @NonNull
    public final Pair getMaxSessionMb() {
        return sessionReplayMaxSessionMb;
    }

    @NonNull
    public final Pair getMonitoringAvailable() {
        return sessionReplayMonitoringAvailable;
    }

    @NonNull
    public final Pair getNetworkLimit() {
        return sessionReplayNetworkLimit;
    }

    @NonNull
    public final Pair getScreenshotsCompressionHigh() {
        return screenshotsCompressionHigh;
    }

    @NonNull
    public final Pair getScreenshotsCompression() {
        return sessionReplayScreenshotsCompression;
    }

    @NonNull
    public final Pair getScreenshotFrequency() {
        return sessionReplayScreenshotFrequency;
    }

    @NonNull
    public final Pair getScreenshotInteraction() {
        return sessionReplayScreenshotInteraction;
    }

    @NonNull
    public final Pair getScreenshotsDhashEnabled() {
        return sessionReplayScreenshotsDhashEnabled;
    }

    @NonNull
    public final Pair getScreenshots() {
        return sessionReplayScreenshots;
    }

    @NonNull
    public final Pair getScreenshotsGrayScale() {
        return sessionReplayScreenshotsGrayScale;
    }

    @NonNull
    public final Pair getScrollingTrigger() {
        return scrollingTrigger;
    }

    @NonNull
    public final Pair getSessionLink() {
        return srSessionLink;
    }

    @NonNull
    public final Pair getEnabled() {
        return sessionReplayEnabled;
    }

    @NonNull
    public final Pair getSdkLog() {
        return sessionReplaySdkLog;
    }

    @NonNull
    public final Pair getMaxLogs() {
        return sessionReplayMaxLogs;
    }

    @NonNull
    public final Pair getMaxSdkMb() {
        return sessionReplayMaxSdkMb;
    }

    @NonNull
    public final Pair getNetwork() {
        return sessionReplayNetwork;
    }

    @NonNull
    public final Pair getSamplingRate() {
        return sessionReplaySamplingRate;
    }

    @NonNull
    public final Pair getUserSteps() {
        return sessionReplayUserSteps;
    }

}
