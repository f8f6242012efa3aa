package ai.belmetor.featuresrequest.utils;

import android.widget.TextView;

import androidx.annotation.ColorInt;

/**
 * Colors the text of the feature status labels.
 */
public final class TextViewColorUtils {
    private TextViewColorUtils() {
    }

    public static void setTextColor(TextView target, @ColorInt int color) {
        target.setTextColor(color);
    }
}
