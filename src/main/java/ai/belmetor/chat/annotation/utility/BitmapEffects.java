/*
 * Provides three independent static bitmap transforms, each returning a new bitmap: a RenderScript
 * blur, a zoom that crops back to the source size, and a circular mask with a thin outline. No
 * state is shared, so the methods can be called in any order.
 */
package ai.belmetor.chat.annotation.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public abstract class BitmapEffects {

    /**
     * The input bitmap is only read; the blur is written into a mutable copy with the same config
     * and size.
     */
    public static Bitmap blurBitmap(Bitmap bitmap, int radius, Context context) {
        //Copy the bitmap to hold the blurred output
        Bitmap outBitmap = bitmap.copy(bitmap.getConfig(), true);

        RenderScript rs = RenderScript.create(context);
        Allocation inAllocation = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        // The output allocation takes the input's type, so it matches outBitmap's dimensions for
        // the final copyTo.
        Allocation outAllocation = Allocation.createTyped(rs, inAllocation.getType());
        // U8_4 means four 8-bit channels per pixel, which fits the RGBA pixel layout the blur
        // reads and writes.
        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        try {
            // ScriptIntrinsicBlur accepts radii in the range (0, 25]; a value outside it makes
            // this call throw before any pixels change.
            scriptIntrinsicBlur.setRadius(radius);
            scriptIntrinsicBlur.setInput(inAllocation);
            scriptIntrinsicBlur.forEach(outAllocation);
            outAllocation.copyTo(outBitmap);
        } catch (Throwable t) {
            throw t;
        } finally {
            // The finally block releases the native RenderScript objects whether the blur succeeds
            // or throws.
            inAllocation.destroy();
            if (outAllocation != null) outAllocation.destroy();
            if (scriptIntrinsicBlur != null) scriptIntrinsicBlur.destroy();
            if (rs != null) rs.destroy();
        }
        return outBitmap;
    }

    public static Bitmap scaleAndCrop(Bitmap bitmap, int percent) {
        int screenWidth = bitmap.getWidth();
        int screenHeight = bitmap.getHeight();
        // scale the bitmap according to the percentage param
        int newBitmapWidth = (screenWidth * percent) / 100;
        int newBitmapHeight = (screenHeight * percent) / 100;
        // center crop
        int xOffset = Math.abs(newBitmapWidth - screenWidth) / 2;
        int yOffset = Math.abs(newBitmapHeight - screenHeight) / 2;
        // apply scaling and center crop
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, newBitmapWidth, newBitmapHeight, true);
        return Bitmap.createBitmap(scaledBitmap, xOffset, yOffset, screenWidth, screenHeight);
    }

    public static Bitmap cropCircle(Bitmap bitmap) {
        //create an empty bitmap slightly larger than the source
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect rectF = new Rect(rect);

        // Negative insets grow every side by 6 pixels, so a 100x100 source gives a 112x112 output
        // bitmap.
        rectF.inset(-3 * 2, -3 * 2);
        Bitmap screenshotCircle = Bitmap.createBitmap(rectF.width(), rectF.height() , Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screenshotCircle);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawARGB(0, 0, 0, 0); // transparent empty background
        paint.setColor(0xff424242);
        float rX = rectF.centerX();
        float rY = rectF.centerY();
        float radius = Math.min(rX, rY);
        canvas.drawCircle(rX, rY, radius, paint);
        // SRC_IN keeps the bitmap's pixels only where the circle was drawn; the grey colour serves
        // only as the alpha mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, null, rectF, paint);

        Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint2.setColor(Color.BLACK);
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setStrokeWidth(2f);
        // The 2-pixel stroke is centred on radius - 2, so the outline lies inside the edge of the
        // masked circle.
        canvas.drawCircle(rX, rY, radius - 2, paint2);
        return screenshotCircle;
    }
}
