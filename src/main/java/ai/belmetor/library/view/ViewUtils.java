package ai.belmetor.library.view;

import android.content.Context;
import android.util.TypedValue;

/**
 * Size conversions for the SDK's own views.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * The number of pixels that dp density-independent pixels take on this device, rounded.
     */
    public static int convertDpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
