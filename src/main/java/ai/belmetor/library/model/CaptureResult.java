/*
 * Pairs a capture id with either a bitmap or the error that stopped the capture; each constructor
 * sets only one of the two, so the other getter returns null.
 */
package ai.belmetor.library.model;

import android.graphics.Bitmap;

public class CaptureResult {
    private final int captureId;
    private Bitmap bitmap;
    private Throwable throwable;

    public CaptureResult(int captureId, Bitmap bitmap) {
        this.captureId = captureId;
        this.bitmap = bitmap;
    }

    public CaptureResult(int captureId, Throwable throwable) {
        this.captureId = captureId;
        this.throwable = throwable;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getCaptureId() {
        return captureId;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
