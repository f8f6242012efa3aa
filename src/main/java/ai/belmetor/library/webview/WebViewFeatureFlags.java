/*
 * Defines three WebView preference entries as key/default pairs, all defaulting to true. A
 * singleton builds them once into static constants, and each getter returns a fresh Pair on every
 * call.
 */
package ai.belmetor.library.webview;

import kotlin.Pair;

/**
 * Feature flag entries for the WebView library, each paired with its default value.
 */
public final class WebViewFeatureFlags {

    public static final WebViewFeatureFlags INSTANCE = new WebViewFeatureFlags();

    /**
     * These calls need INSTANCE to exist already. Static fields initialize top to bottom, so
     * moving them above INSTANCE would leave it null here.
     */
    public static final Pair<String, Boolean> WEBVIEW_ENABLED_PREF = INSTANCE.getWebViewEnabledFeature();
    public static final Pair<String, Boolean> USER_STEPS_PREF = INSTANCE.getUserStepsFeature();
    public static final Pair<String, Boolean> NETWORK_LOG_PREF = INSTANCE.getNetworkLogFeature();

    private WebViewFeatureFlags() {
    }

    public final Pair<String, Boolean> getWebViewEnabledFeature() {
        return new Pair<>("webviews_enabled", true);
    }

    public final Pair<String, Boolean> getNetworkLogFeature() {
        return new Pair<>("webviews_network_log", true);
    }

    public final Pair<String, Boolean> getUserStepsFeature() {
        return new Pair<>("usersteps", true);
    }
}
