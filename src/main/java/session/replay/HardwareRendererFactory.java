/*
 * Each call builds a new HardwareRenderer, a class that needs API level 29.
 */
package session.replay;

import android.graphics.HardwareRenderer;

public abstract class HardwareRendererFactory {
    public static HardwareRenderer createHardwareRenderer() {
        return new HardwareRenderer();
    }
}
