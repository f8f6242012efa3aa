package ai.belmetor.bug.view.floatingactionbutton;

import ai.belmetor.bug.R;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

/**
 * The small square button that stops the recording.
 */
public class StopFloatingButton extends View {

    private final int size;

    public StopFloatingButton(Activity activity) {
        super(activity);
        size = (int) activity.getResources().getDimension(R.dimen.instabug_fab_size_mini);
        GradientDrawable square = new GradientDrawable();
        square.setColor(Color.DKGRAY);
        setBackground(square);
        setClickable(true);
        setFocusable(true);
    }

    /**
     * Always the mini size: the controller places it before it was ever laid out.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        params.width = size;
        params.height = size;
        super.setLayoutParams(params);
    }
}
