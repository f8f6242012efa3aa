/*
 * Draws a one-colour stroked icon whose intrinsic size is 24dp. draw() shrinks the bounds by a
 * quarter of their shorter side and strokes either two crossing diagonals or a three-line arrow
 * inside that box. setRtl and setIconShape only change what the next draw produces, so each calls
 * invalidateSelf to get redrawn. Alpha and colour filter are applied to the same Paint used for
 * every line.
 */
package ai.belmetor.survey.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A close icon drawn in one color: an X, or an arrow pointing back (mirrored for right-to-left).
 */
public class CloseIconDrawable extends Drawable {

    public enum Stroke {
        /**
         * The width is in dp; the constructor multiplies it by the display density, so at density
         * 2.0 THIN strokes 3px.
         */
        THIN(1.5f);

        final float widthDp;

        Stroke(float widthDp) {
            this.widthDp = widthDp;
        }
    }

    public enum IconShape {
        CLOSE,
        ARROW
    }

    /**
     * Reported as both intrinsic width and height, in dp until converted below.
     */
    private static final float SIZE_DP = 24f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private IconShape iconShape = IconShape.CLOSE;
    private boolean rtl;

    public CloseIconDrawable(Context context, int color, Stroke stroke) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounded to whole pixels: at density 2.75 this gives 66px.
        size = Math.round(SIZE_DP * density);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        // Round caps let the three arrow lines, which all start at the tip, meet without a notch.
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(stroke.widthDp * density);
    }

    public void setRtl(boolean rtl) {
        this.rtl = rtl;
        invalidateSelf();
    }

    public void setIconShape(IconShape iconShape) {
        this.iconShape = iconShape;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Using the shorter side keeps the same margin on all sides. For 48x48 bounds at the
        // origin the inset is 12, so lines are drawn inside the box 12..36 on both axes.
        float inset = Math.min(bounds.width(), bounds.height()) / 4f;
        float left = bounds.left + inset;
        float top = bounds.top + inset;
        float right = bounds.right - inset;
        float bottom = bounds.bottom - inset;
        // With the 12..36 box and rtl false: tip x=12, tail x=36, head x=24, centre y=24; the
        // shaft runs from (12,24) to (36,24) and the barbs from (12,24) to (24,12) and (24,36).
        // With rtl true, tip and tail swap and head stays at 24.
        if (iconShape == IconShape.ARROW) {
            float centerY = bounds.exactCenterY();
            float tip = rtl ? right : left;
            float tail = rtl ? left : right;
            float head = rtl ? right - (right - left) / 2f : left + (right - left) / 2f;
            canvas.drawLine(tip, centerY, tail, centerY, paint);
            canvas.drawLine(tip, centerY, head, top, paint);
            canvas.drawLine(tip, centerY, head, bottom, paint);
        } else {
            // The X spans the inset box corner to corner.
            canvas.drawLine(left, top, right, bottom, paint);
            canvas.drawLine(right, top, left, bottom, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Anti-aliased strokes on a transparent background leave partly covered pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
