/*
 * Draws a dark rounded bubble with a triangular arrow on its right edge behind white text.
 * onMeasure caps the width at 70% of the screen, then computes the bubble rectangle and arrow path
 * from the measured size. onDraw paints those shapes before the text. The shapes are only set up
 * in onMeasure, so drawing relies on a measure pass having run first.
 */
package ai.belmetor.library.internal.view;

import ai.belmetor.library.util.DrawingUtility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * View of a chat bubble with a rounded background and an arrow pointing to the right.
 */
public class BubbleTextView extends AppCompatTextView {

    /**
     * Converted to pixels in init; at density 2 this gives 14px, which also sets the corner radius
     * and all the padding.
     */
    private static final float ARROW_LENGTH_DP = 7;

    private RectF rectF; // Bounds of the bubble body, without the arrow.
    private PointF arrowTopPoint;
    private PointF arrowSidePoint;
    private PointF arrowBottomPoint;
    private Path arrowPath;
    private Paint paint; // used to draw the rounded rectangle and arrow shape.
    /**
     * -1 never matches a real width, so the first measure always sets the max width.
     */
    private int lastScreenWidth = -1;
    private float arrowLengthPx;
    private float cornerRadius;

    public BubbleTextView(Context context) {
        super(context);
        init();
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BubbleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setTextColor(Color.WHITE);

        rectF = new RectF();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.DKGRAY);
        paint.setStyle(Paint.Style.FILL);

        arrowLengthPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                ARROW_LENGTH_DP,
                getContext().getResources().getDisplayMetrics()
        );
        cornerRadius = arrowLengthPx / 2;

        // The right padding equals the left padding plus one arrow length, so the text stays
        // centred in the body. At 14px this gives left 21, top 14, right 35 and bottom 14.
        setPadding(
                (int) (arrowLengthPx * 1.5),
                (int) arrowLengthPx,
                (int) (arrowLengthPx * 2.5),
                (int) arrowLengthPx
        );

        arrowSidePoint = new PointF();
        arrowTopPoint = new PointF();
        arrowBottomPoint = new PointF();
        arrowPath = new Path();
    }

    //set text view max width to 70% of the screen width
    private void updateMaxWidth() {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        // The check skips setMaxWidth when the width is unchanged, and applies a new cap after a
        // change such as rotation; 1080px gives 756px.
        if (screenWidth != lastScreenWidth) {
            setMaxWidth((int) (screenWidth * 0.7f));
            lastScreenWidth = screenWidth;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw the bubble background
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        canvas.drawPath(arrowPath, paint);
        super.onDraw(canvas);// always draw TextView at last to make sure text on top of bg
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This must run before super.onMeasure so the new max width takes part in this
        // measurement.
        updateMaxWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int height = getMeasuredHeight();
        int width = getMeasuredWidth();

        setMeasuredDimension(width, height);

        // Left and top stay at 0 from the RectF constructor, so the body fills the view except for
        // the arrow strip on the right.
        rectF.right = width - arrowLengthPx;
        rectF.bottom = height;

        arrowSidePoint.x = width;
        arrowSidePoint.y = rectF.centerY();
        // The value equals arrowLengthPx times √2. A 45-degree offset of this length spans exactly
        // arrowLengthPx horizontally, which puts the arrow base on rectF.right; for example 14px
        // gives about 19.8px.
        float diagLength = (float) (arrowLengthPx / Math.cos(Math.toRadians(45)));
        // The angles 225 and 135 place the two base points on either side of the tip's row.
        DrawingUtility.pointOnCircle(
                diagLength,
                225,
                arrowSidePoint,
                arrowTopPoint);
        DrawingUtility.pointOnCircle(
                diagLength,
                135,
                arrowSidePoint,
                arrowBottomPoint);

        //draw arrow path
        arrowPath.reset();
        arrowPath.moveTo(arrowTopPoint.x, arrowTopPoint.y);
        arrowPath.lineTo(arrowSidePoint.x, arrowSidePoint.y);
        arrowPath.lineTo(arrowBottomPoint.x, arrowBottomPoint.y);
        arrowPath.close();
        //end arrow path
    }

}
