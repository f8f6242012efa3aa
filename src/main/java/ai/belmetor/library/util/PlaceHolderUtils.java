package ai.belmetor.library.util;

import ai.belmetor.library.BelmetorCustomTextPlaceHolder;
import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.settings.SdkSettings;

import android.content.Context;

import androidx.annotation.StringRes;

/**
 * The texts the host replaced through its custom text placeholders, or the SDK's own.
 */
public final class PlaceHolderUtils {
    private PlaceHolderUtils() {
    }

    /**
     * The host's text for the key when it set a non-empty one, else the fallback.
     */
    public static String getPlaceHolder(BelmetorCustomTextPlaceHolder.Key key, String fallback) {
        BelmetorCustomTextPlaceHolder placeHolder = SdkSettings.getInstance().getCustomTextPlaceHolder();
        String custom = placeHolder == null ? null : placeHolder.get(key);
        return custom == null || custom.trim().isEmpty() ? fallback : custom;
    }

    /**
     * As above, falling back to the string resource in the SDK's locale.
     */
    public static String getPlaceHolder(Context context, BelmetorCustomTextPlaceHolder.Key key, @StringRes int fallbackRes) {
        return getPlaceHolder(key, LocaleUtils.getLocaleStringResource(InstabugCore.getLocale(context), fallbackRes, context));
    }
}
