package ai.belmetor.survey.common;

import ai.belmetor.library.internal.device.BelmetorDeviceProperties;
import ai.belmetor.library.util.DisplayUtils;
import ai.belmetor.library.util.OrientationUtils;
import ai.belmetor.survey.ui.DialogSize;

import android.app.Activity;

/**
 * Turns a DialogSize into a pixel height from the display height, device type, orientation,
 * multi-window state and font scale.
 */
public abstract class SurveyHeightCalculator {

    /**
     * Computes the final dialog height based on the given activity and height percent value.
     *
     * @param activity          the activity of the dialog is on
     * @param heightPercent     the height percent of the displayed dialog
     * @return the computed final dialog height
     */
    public static int getDialogHeight(Activity activity, DialogSize heightPercent) {
        int displayHeight = DisplayUtils.getDisplayHeightInPx(activity);

        // Compute dialog height
        int dialogHeight = (int) (((getHeightPercent(activity, heightPercent) * displayHeight) / 100f) * activity.getResources().getConfiguration().fontScale);
        // Font scale can push the height past the display, so it is clamped to the range 0 to
        // displayHeight. For example, 95% at fontScale 1.3 on 2000 px gives 2470, clamped to 2000.
        return Math.max(0, Math.min(dialogHeight, displayHeight));
    }

    /**
     * Internal Method
     * Defines the height percent of all possible display dimensions
     *
     * @param activity     activity that will hold the dialog
     * @param heightPercent the height percent of the dialog which the target activity will display
     * @return the computed height percent for the given DialogSize
     */
    private static int getHeightPercent(Activity activity, DialogSize heightPercent) {
        // Multi-window mode overrides every DialogSize with 95%. It is checked before the switch.
        if (activity.isInMultiWindowMode())
            return 95;

        // heightPercent must be non-null outside multi-window mode, because a switch on a null
        // enum throws NullPointerException.
        switch (heightPercent) {
            case PRIMARY:
                return getPrimaryHeightPercent(activity);
            case SECONDARY:
                return getSecondaryHeightPercent(activity);
            case PARTIAL:
                return getPartialHeightPercent(activity);
            // Any DialogSize without its own case uses the full display height.
            default:
                return 100;
        }
    }

    /**
     * Internal Method
     * Provides the primary level of height percent
     *
     * @param activity activity that will hold the dialog
     * @return the primary height percent
     */
    private static int getPrimaryHeightPercent(Activity activity) {
        if (BelmetorDeviceProperties.isTablet(activity)) {
            if (OrientationUtils.isInLandscape(activity)) {
                return 60;
            } else {
                return 45;
            }
        } else {
            if (OrientationUtils.isInLandscape(activity)) {
                return 75;
            } else {
                return 52;
            }
        }
    }

    /**
     * Internal Method
     * Provides the secondary level of height percent
     *
     * @param activity activity that will hold the dialog
     * @return the secondary height percent
     */
    private static int getSecondaryHeightPercent(Activity activity) {
        // Tablets use 80% in both orientations. Only phones vary with orientation here.
        if (BelmetorDeviceProperties.isTablet(activity)) {
            return 80;
        } else {
            if (OrientationUtils.isInLandscape(activity)) {
                return 95;
            } else {
                return 88;
            }
        }
    }

    /**
     * Internal Method
     * Provides the partial level of height percent
     *
     * @param activity activity that will hold the dialog
     * @return the partial height percent
     */
    private static int getPartialHeightPercent(Activity activity) {
        if (BelmetorDeviceProperties.isTablet(activity)) {
            if (OrientationUtils.isInLandscape(activity)) {
                return 40;
            } else {
                return 25;
            }
        } else {
            if (OrientationUtils.isInLandscape(activity)) {
                return 45;
            } else {
                return 38;
            }
        }
    }
}
