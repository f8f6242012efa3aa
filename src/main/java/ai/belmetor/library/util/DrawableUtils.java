package ai.belmetor.library.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.annotation.ColorInt;

/**
 * Colours the drawables of views.
 */
public class DrawableUtils {

    /**
     * Fills the view's background with the colour, keeping the background's shape; a view with no
     * background gets a plain one.
     */
    public static void setColor(View view, @ColorInt int color) {
        Drawable background = view.getBackground();
        if (background == null) {
            view.setBackgroundColor(color);
            return;
        }
        background = background.mutate();
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(color);
        } else if (background instanceof ColorDrawable) {
            ((ColorDrawable) background).setColor(color);
        } else {
            background.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
