package ai.belmetor.featuresrequest.utils;

import ai.belmetor.featuresrequest.R;
import ai.belmetor.library.BelmetorColorTheme;

import androidx.annotation.StyleRes;

/**
 * The style of the feature request screens for the SDK's color theme.
 */
public final class ThemeUtils {
    private ThemeUtils() {
    }

    @StyleRes
    public static int resolveTheme(BelmetorColorTheme theme) {
        return theme == BelmetorColorTheme.BelmetorColorThemeDark
                ? R.style.IbFrTheme_Dark
                : R.style.IbFrTheme_Light;
    }
}
