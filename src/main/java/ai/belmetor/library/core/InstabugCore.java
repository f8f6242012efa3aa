package ai.belmetor.library.core;

import ai.belmetor.library.BelmetorColorTheme;
import ai.belmetor.library.BelmetorSdk;
import ai.belmetor.library.OnSdkInvokedCallback;
import ai.belmetor.library.diagnostics.IBGDiagnostics;
import ai.belmetor.library.model.common.Session;
import ai.belmetor.library.settings.SdkSettings;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The SDK's internal facade: the other parts of the SDK reach the core through it.
 */
public final class InstabugCore {

    private InstabugCore() {
    }

    /**
     * Reports an error the SDK caught in itself.
     */
    public static void reportError(Throwable throwable, String message) {
        IBGDiagnostics.reportNonFatal(throwable, message);
    }

    /**
     * The locale the SDK's texts use: the one the host app set, else the context's.
     */
    public static Locale getLocale(Context context) {
        return SdkSettings.getInstance().getLocale(context);
    }

    public static BelmetorColorTheme getTheme() {
        return SdkSettings.getInstance().getColorTheme();
    }

    public static int getPrimaryColor() {
        return SdkSettings.getInstance().getPrimaryColor();
    }

    public static OnSdkInvokedCallback getOnSdkInvokedCallback() {
        return SdkSettings.getInstance().getInvokedCallback();
    }

    /**
     * The files the host app attached to the next reports, by uri, with their names.
     */
    @SuppressWarnings("unchecked")
    public static Map<Uri, String> getExtraAttachmentFiles() {
        return (Map<Uri, String>) SdkSettings.getInstance().getAttachments();
    }

    public static String getUserData() {
        return SdkSettings.getInstance().getUserData();
    }

    /**
     * The host app's tags, joined with ", "; null when there are none.
     */
    @SuppressWarnings("unchecked")
    public static String getTagsAsString() {
        List<String> tags = SdkSettings.getInstance().getTags();
        return tags == null || tags.isEmpty() ? null : TextUtils.join(", ", tags);
    }

    /**
     * The running session, null between sessions.
     */
    public static Session getRunningSession() {
        return BelmetorSdk.getInstance().getRunningSession();
    }
}
