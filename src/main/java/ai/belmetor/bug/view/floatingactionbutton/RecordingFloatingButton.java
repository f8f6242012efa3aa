package ai.belmetor.bug.view.floatingactionbutton;

import ai.belmetor.library.settings.SettingsManager;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The round record button of the screen recording: the primary colour while stopped, red with the
 * recording's clock while recording.
 */
public class RecordingFloatingButton extends TextView {

    public enum RecordingState {
        RECORDING,
        STOPPED
    }

    private final GradientDrawable circle = new GradientDrawable();

    public RecordingFloatingButton(Activity activity) {
        super(activity);
        circle.setShape(GradientDrawable.OVAL);
        setBackground(circle);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setClickable(true);
        setRecordingState(RecordingState.STOPPED);
    }

    /**
     * Shows the text (the recording's clock) on the button, or clears it.
     */
    public void setRecordingText(String text, boolean visible) {
        setText(visible ? text : "");
    }

    public void setRecordingState(RecordingState state) {
        circle.setColor(state == RecordingState.RECORDING
                ? Color.RED : SettingsManager.getInstance().getPrimaryColor());
    }
}
