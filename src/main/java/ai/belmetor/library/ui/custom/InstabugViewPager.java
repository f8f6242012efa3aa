/*
 * Lets a ViewPager fit its height to its content: when auto height is on and the parent does not
 * fix the height, onMeasure measures each child at the pager's inner width with unbounded height,
 * then turns the tallest into an exact height spec before the normal ViewPager measure.
 */
package ai.belmetor.library.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that, with auto height on, is as tall as its tallest page instead of filling the
 * height its parent offers.
 */
public class InstabugViewPager extends ViewPager {

    private boolean autoHeight;

    public InstabugViewPager(Context context) {
        this(context, null);
    }

    public InstabugViewPager(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoHeight(boolean autoHeight) {
        this.autoHeight = autoHeight;
        // Measuring depends on the flag, so a new layout pass is needed for the change to show.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (autoHeight && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int pageWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
            int tallest = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View page = getChildAt(i);
                page.measure(MeasureSpec.makeMeasureSpec(pageWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                tallest = Math.max(tallest, page.getMeasuredHeight());
            }
            int height = tallest + getPaddingTop() + getPaddingBottom();
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                // Under an AT_MOST limit the result is capped: a tallest page of 300 plus padding
                // 20 with a limit of 250 gives 250.
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
