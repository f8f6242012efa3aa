package ai.belmetor.library.sessionreplay;

import androidx.annotation.NonNull;

import properties.GestureTarget;
import properties.PairUtils;

/**
 * Session replay settings, each built by PairUtils.create from a key string and a default value.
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
    private static final GestureTarget sessionReplayEnabled = PairUtils.create("session_replay_enabled", false);

    @NonNull
    private static final GestureTarget sessionReplayNetwork = PairUtils.create("session_replay_network", true);

    /**
     * Int default 10240; the mb limits below use float literals, so the stored number types
     * differ.
     */
    @NonNull
    private static final GestureTarget sessionReplayNetworkLimit = PairUtils.create("session_replay_network_limit", 10240);

    /**
     * The stored key differs from the field name; lookups go by the key string.
     */
    @NonNull
    private static final GestureTarget sessionReplaySdkLog = PairUtils.create("session_replay_instabug_log", true);

    @NonNull
    private static final GestureTarget sessionReplaySdkLogLimit = PairUtils.create("session_replay_instabug_log_limit", 500);

    @NonNull
    private static final GestureTarget sessionReplayUserSteps = PairUtils.create("session_replay_user_steps", true);

    @NonNull
    private static final GestureTarget sessionReplayScreenshots = PairUtils.create("session_replay_screenshots", true);

    /**
     * Float default 50f, like the 15f and 2f session limits below.
     */
    @NonNull
    private static final GestureTarget sessionReplayMaxSdkMb = PairUtils.create("session_replay_max_sdk_mb", 50f);

    @NonNull
    private static final GestureTarget sessionReplayMaxLogs = PairUtils.create("session_replay_max_logs", 500);

    @NonNull
    private static final GestureTarget sessionReplaySamplingRate = PairUtils.create("session_replay_sampling_rate", 30);

    @NonNull
    private static final GestureTarget sessionReplayMaxSessionMb = PairUtils.create("session_replay_max_session_mb", 15f);

    @NonNull
    private static final GestureTarget sessionReplayMaxSessionScreenshotsMb = PairUtils.create("session_replay_max_session_screenshots_mb", 2f);

    @NonNull
    private static final GestureTarget sessionReplayMonitoringAvailable = PairUtils.create("session_replay_monitoring_available", true);

    /**
     * The only text default here.
     */
    @NonNull
    private static final GestureTarget srSessionLink = PairUtils.create("sr_session_link", "broken_link");

    @NonNull
    private static final GestureTarget sessionReplayCallbackEnabled = PairUtils.create("session_replay_callback_enabled", true);

    /**
     * Default 0.25f, half of the 0.5f under screenshots_compression_high.
     */
    @NonNull
    private static final GestureTarget sessionReplayScreenshotsCompression = PairUtils.create("session_replay_screenshots_compression", 0.25f);


    @NonNull
    private static final GestureTarget screenshotsCompressionHigh = PairUtils.create("screenshots_compression_high", 0.5f);

    /**
     * Int default 2; the debouncing and log limits use 500.
     */
    @NonNull
    private static final GestureTarget duplicatesHammingDistance = PairUtils.create("duplicates_hamming_distance", 2);

    @NonNull
    private static final GestureTarget debouncingDuration = PairUtils.create("debouncing_duration", 500);

    @NonNull
    private static final GestureTarget scrollingTrigger = PairUtils.create("scrolling_trigger", false);

    @NonNull
    private static final GestureTarget sessionReplayScreenshotFrequency = PairUtils.create("session_replay_screenshot_frequency", true);

    @NonNull
    private static final GestureTarget sessionReplayScreenshotInteraction = PairUtils.create("session_replay_screenshot_interaction", true);

    @NonNull
    private static final GestureTarget sessionReplayScreenshotsGrayScale = PairUtils.create("session_replay_screenshots_gray_scale", true);

    @NonNull
    private static final GestureTarget sessionReplayScreenshotsDhashEnabled = PairUtils.create("session_replay_screenshots_dhash_enabled", true);


    /**
     * Private, so the shared instance is the only one.
     */
    private SessionReplayProperties() {
    }


    @NonNull
    public final GestureTarget getCallbackEnabled() {
        return sessionReplayCallbackEnabled;
    }

    @NonNull
    public final GestureTarget getDebouncingDuration() {
        return debouncingDuration;
    }

    @NonNull
    public final GestureTarget getDuplicatesHammingDistance() {
        return duplicatesHammingDistance;
    }

    @NonNull
    public final GestureTarget getSdkLogLimit() {
        return sessionReplaySdkLogLimit;
    }

    @NonNull
    public final GestureTarget getMaxSessionScreenshotsMb() {
        return sessionReplayMaxSessionScreenshotsMb;
    }

    @NonNull
    public final GestureTarget getMaxSessionMb() {
        return sessionReplayMaxSessionMb;
    }

    @NonNull
    public final GestureTarget getMonitoringAvailable() {
        return sessionReplayMonitoringAvailable;
    }

    @NonNull
    public final GestureTarget getNetworkLimit() {
        return sessionReplayNetworkLimit;
    }

    @NonNull
    public final GestureTarget getScreenshotsCompressionHigh() {
        return screenshotsCompressionHigh;
    }

    @NonNull
    public final GestureTarget getScreenshotsCompression() {
        return sessionReplayScreenshotsCompression;
    }

    @NonNull
    public final GestureTarget getScreenshotFrequency() {
        return sessionReplayScreenshotFrequency;
    }

    @NonNull
    public final GestureTarget getScreenshotInteraction() {
        return sessionReplayScreenshotInteraction;
    }

    @NonNull
    public final GestureTarget getScreenshotsDhashEnabled() {
        return sessionReplayScreenshotsDhashEnabled;
    }

    @NonNull
    public final GestureTarget getScreenshots() {
        return sessionReplayScreenshots;
    }

    @NonNull
    public final GestureTarget getScreenshotsGrayScale() {
        return sessionReplayScreenshotsGrayScale;
    }

    @NonNull
    public final GestureTarget getScrollingTrigger() {
        return scrollingTrigger;
    }

    @NonNull
    public final GestureTarget getSessionLink() {
        return srSessionLink;
    }

    @NonNull
    public final GestureTarget getEnabled() {
        return sessionReplayEnabled;
    }

    @NonNull
    public final GestureTarget getSdkLog() {
        return sessionReplaySdkLog;
    }

    @NonNull
    public final GestureTarget getMaxLogs() {
        return sessionReplayMaxLogs;
    }

    @NonNull
    public final GestureTarget getMaxSdkMb() {
        return sessionReplayMaxSdkMb;
    }

    @NonNull
    public final GestureTarget getNetwork() {
        return sessionReplayNetwork;
    }

    @NonNull
    public final GestureTarget getSamplingRate() {
        return sessionReplaySamplingRate;
    }

    @NonNull
    public final GestureTarget getUserSteps() {
        return sessionReplayUserSteps;
    }

}
