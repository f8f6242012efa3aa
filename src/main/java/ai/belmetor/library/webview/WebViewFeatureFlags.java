package ai.belmetor.library.webview;

import tuples.GestureTarget;
import tuples.PairUtils;

/**
 * Feature flag entries for the WebView library, each paired with its default value.
 */
public final class WebViewFeatureFlags {

    /**
     * Holds no state: every flag defaults to true.
     */
    public static final WebViewFeatureFlags INSTANCE = new WebViewFeatureFlags();

    private WebViewFeatureFlags() {
    }

    public final GestureTarget getWebViewEnabledFeature() {
        // Each getter builds its pair of flag key and default value when called.
        return PairUtils.of("webviews_enabled", true);
    }

    public final GestureTarget getNetworkLogFeature() {
        return PairUtils.of("webviews_network_log", true);
    }

    public final GestureTarget getUserStepsFeature() {
        // This key has no webviews_ prefix, unlike the other two.
        return PairUtils.of("usersteps", true);
    }
}
