/*
 * Draws numberOfItems dots of radius 4 dp, 8 dp apart, then draws the selected dot over them at
 * selectedPosition, which can be fractional while an animation runs. setNumberOfItems jumps the
 * selection back to the first dot and asks for a new layout, so a later setSelectedItem is needed
 * to pick another dot. Both colours stay 0, which is transparent, until their setters are called.
 */
package ai.belmetor.bug.view.pagerindicator;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

/**
 * A row of dots, one per page, with the selected page's dot in its own colour; a change of page
 * can slide the selected dot to its new place.
 */
public class DotIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;
    @ColorInt
    private int selectedDotColor;
    @ColorInt
    private int unselectedDotColor;
    private int numberOfItems;
    private int selectedItem;
    /** Where the selected dot is drawn, in dots from the first; follows selectedItem. */
    private float selectedPosition;
    @Nullable
    private ValueAnimator animator;

    public DotIndicator(Context context) {
        this(context, null);
    }

    public DotIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // With density 2 this gives a 16 px dot with 16 px between dots.
        radius = 4 * density;
        gap = 8 * density;
    }

    public void setSelectedDotColor(@ColorInt int color) {
        selectedDotColor = color;
        invalidate();
    }

    public void setUnselectedDotColor(@ColorInt int color) {
        unselectedDotColor = color;
        invalidate();
    }

    public void setNumberOfItems(int numberOfItems) {
        // A negative count is treated as zero.
        this.numberOfItems = Math.max(0, numberOfItems);
        setSelectedItem(0, false);
        requestLayout();
    }

    public void setSelectedItem(int item, boolean animate) {
        // Cancelling stops the old animation from overwriting selectedPosition after the new
        // selection is set.
        if (animator != null) animator.cancel();
        // Clamps to the dots that exist: with 5 items, 7 becomes 4 and -2 becomes 0. With 0 items,
        // the min gives -1 and the max lifts it to 0.
        selectedItem = Math.max(0, Math.min(item, numberOfItems - 1));
        if (animate) {
            // Starts from where the dot is drawn now, so a change made mid-slide continues from
            // that point rather than jumping.
            animator = ValueAnimator.ofFloat(selectedPosition, selectedItem);
            animator.addUpdateListener(a -> {
                selectedPosition = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            selectedPosition = selectedItem;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For 3 items at density 2: 3*16 + 2*16 = 80 px plus padding. The max keeps zero items
        // from subtracting a gap.
        int width = (int) Math.ceil(numberOfItems * 2 * radius + Math.max(0, numberOfItems - 1) * gap)
                + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Dots are aligned to the top padding, and any extra height lies below them.
        float y = getPaddingTop() + radius;
        paint.setColor(unselectedDotColor);
        for (int i = 0; i < numberOfItems; i++) {
            canvas.drawCircle(centerOf(i), y, radius, paint);
        }
        // Without this check, the selected dot would be drawn at position 0 even when there are no
        // dots.
        if (numberOfItems > 0) {
            paint.setColor(selectedDotColor);
            canvas.drawCircle(centerOf(selectedPosition), y, radius, paint);
        }
    }

    private float centerOf(float position) {
        // Each step of one position moves the centre by one dot width plus one gap. At density 2,
        // position 1.5 lands at left padding + 8 + 48 = 56 px.
        return getPaddingLeft() + radius + position * (2 * radius + gap);
    }
}
