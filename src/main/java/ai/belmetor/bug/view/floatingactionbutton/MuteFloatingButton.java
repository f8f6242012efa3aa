package ai.belmetor.bug.view.floatingactionbutton;

import ai.belmetor.bug.R;
import ai.belmetor.library.settings.SettingsManager;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * The small round button that mutes and unmutes the microphone while recording: grey while muted,
 * the primary colour otherwise.
 */
public class MuteFloatingButton extends View {

    private final GradientDrawable circle = new GradientDrawable();
    private boolean muted;

    public MuteFloatingButton(Activity activity) {
        super(activity);
        setId(R.id.instabug_video_mute_button);
        circle.setShape(GradientDrawable.OVAL);
        setBackground(circle);
        setClickable(true);
        setFocusable(true);
        showUnmuted();
    }

    public void showMuted() {
        muted = true;
        circle.setColor(Color.GRAY);
    }

    public void showUnmuted() {
        muted = false;
        circle.setColor(SettingsManager.getInstance().getPrimaryColor());
    }

    public boolean isMuted() {
        return muted;
    }

    /**
     * The click listener acts on the state shown; the button then shows the other one.
     */
    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (muted) {
            showUnmuted();
        } else {
            showMuted();
        }
        return handled;
    }
}
