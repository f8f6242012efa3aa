package ai.belmetor.library.util;

import android.content.Context;
import android.util.TypedValue;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;

/**
 * Reads values of theme attributes from a context's theme.
 */
public class AttrResolver {

    /**
     * The colour the context's theme gives the attribute, following a reference to a colour
     * resource; 0 when the theme does not set it.
     */
    @ColorInt
    public static int resolveAttributeColor(Context context, @AttrRes int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        boolean plainColor = value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
        if (!plainColor && value.resourceId != 0) {
            return context.getColor(value.resourceId);
        }
        return value.data;
    }

    @ColorInt
    public static int getColor(Context context, @AttrRes int attr) {
        return resolveAttributeColor(context, attr);
    }
}
