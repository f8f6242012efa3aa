/*
 * Reads a MotionEvent's raw screen coordinates. From API 29 it uses the per-pointer overloads with
 * pointer index 0; on older versions it uses the no-argument methods.
 */
package session.replay;

import android.os.Build;
import android.view.MotionEvent;

public abstract class MotionEventCoords {
    public static final float getRawX(MotionEvent event) {
        return Build.VERSION.SDK_INT >= 29 ? event.getRawX(0) : event.getRawX();
    }

    public static final float getRawY(MotionEvent event) {
        return Build.VERSION.SDK_INT >= 29 ? event.getRawY(0) : event.getRawY();
    }
}
