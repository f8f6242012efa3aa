// Stand-in for androidx.webkit (AndroidX WebKit): feature checks for the platform's web messaging.
package androidx.webkit;

import android.os.Build;

public class WebViewFeature {
    public static final String CREATE_WEB_MESSAGE_CHANNEL = "CREATE_WEB_MESSAGE_CHANNEL";
    public static final String POST_WEB_MESSAGE = "POST_WEB_MESSAGE";

    /** Both features are in the platform WebView from API 23 on. */
    public static boolean isFeatureSupported(String feature) {
        return (CREATE_WEB_MESSAGE_CHANNEL.equals(feature) || POST_WEB_MESSAGE.equals(feature))
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
