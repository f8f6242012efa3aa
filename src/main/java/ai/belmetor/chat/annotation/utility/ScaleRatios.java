/*
 * Tracks width and height ratios between successive size settings: each setWidth or setHeight
 * moves the previous value into the base, so each ratio compares the newest size with the one set
 * just before it.
 */
package ai.belmetor.chat.annotation.utility;

import java.io.Serializable;

public class ScaleRatios implements Serializable {

    private float baseWidth = 0;
    private float baseHeight = 0;
    private float width = 0;
    private float height = 0;

    public float getWidthRatio() {
        // Returns 1 while either value is zero. Example: setWidth(100) followed by setWidth(150)
        // gives 150 / 100 = 1.5.
        return (width != 0 && baseWidth != 0) ? width / baseWidth : 1;
    }

    public void setBaseWidth(float baseWidth) {
        this.baseWidth = baseWidth;
    }

    public float getHeightRatio() {
        return (height != 0 && baseHeight != 0) ? height / baseHeight : 1;
    }

    public void setWidth(float width) {
        setBaseWidth(this.width);
        this.width = width;
    }

    public void setHeight(float height) {
        setBaseHeight(this.height);
        this.height = height;
    }

    public void setBaseHeight(float baseHeight) {
        this.baseHeight = baseHeight;
    }
}
