package ai.belmetor.library.util;

import ai.belmetor.library.settings.SettingsManager;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;

/**
 * Tints drawables, leaving the shared originals untouched.
 */
public class Colorizer {

    public static Drawable getTintedDrawable(@ColorInt int color, Drawable drawable) {
        Drawable tinted = drawable.mutate();
        tinted.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return tinted;
    }

    /**
     * The drawable in the SDK's primary colour.
     */
    public static Drawable getPrimaryColorTintedDrawable(Drawable drawable) {
        return getTintedDrawable(SettingsManager.getInstance().getPrimaryColor(), drawable);
    }
}
