/*
 * Captures an activity's window into a bitmap using PixelCopy and returns it through RxJava. The
 * chain has four stages in order. First it allocates an empty bitmap the size of the window root
 * rect on an IO thread. Next it hides the views with the given ids on the main thread and pairs
 * the bitmap with their previous visibilities. Then it copies the window pixels into that bitmap,
 * and the copy listener restores the visibilities on the main thread. When surface view capture is
 * enabled, the copied bitmap is then passed to PixelCopyCapture2.captureFullScreen on the main
 * thread.
 */
package ai.belmetor.library.instacapture.screenshot.pixelcopy;

import ai.belmetor.library.diagnostics.IBGDiagnostics;
import ai.belmetor.library.instacapture.exception.ScreenCapturingFailedException;
import ai.belmetor.library.instacapture.utility.ActivityWindowUtils;
import ai.belmetor.library.instacapture.utility.BitmapUtils2;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.threading.PoolProvider;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Pair;
import android.view.PixelCopy;
import android.view.View;
import android.view.Window;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class PixelCopyCapture {

    /**
     * Emits the single captured bitmap, or an error if allocation or the pixel copy fails.
     */
    public static Observable captureScreenshot(Activity activity, int[] ignoredViewsIds) {
        return PixelCopyCapture.createCaptureChain(activity, ignoredViewsIds).toObservable();
    }

    private static Single createCaptureChain(
            Activity activity, int[] ignoredViewsIds) {
        // The scheduler switches matter: views may only be touched on the main thread, so hiding
        // runs there, while allocation and the copy request run on IO threads.
        Single capture = Single.create(emitter -> createBitmap(activity, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .map(bitmap -> pairBitmapWithHiddenViews(activity, ignoredViewsIds, (Bitmap) bitmap))
                .observeOn(Schedulers.io())
                .flatMap(toPixelCopyMapper(activity));

        if (SettingsManager.getInstance().shouldCaptureSurfaceView()) {
            return capture
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .flatMap(PixelCopyCapture2.captureFullScreen(activity, Schedulers.io()));
        }

        return capture;

    }

    private static void restoreVisibilities(HashMap viewsVisibilities) {
        // A null or empty map means no view was hidden, so there is nothing to undo.
        if (viewsVisibilities == null || viewsVisibilities.size() == 0) return;

        // Keys are the hidden views and values are the Integer visibilities recorded by hideViews
        // before they were set to GONE.
        for (Map.Entry view : (Set<Map.Entry>) viewsVisibilities.entrySet()) {
            ((View) view.getKey()).setVisibility((Integer) view.getValue());
        }
    }

    private static void createBitmap(Activity activity, SingleEmitter emitter) {
        Bitmap bitmap;
        Rect rect = ActivityWindowUtils.getWindowRootRect(activity);

        // A null rect means there is no window area to size the bitmap from, so the Single fails
        // at once.
        if (rect == null) {
            emitter.onError(
                    new ScreenCapturingFailedException(
                            "Activity is not visual or Top level window decor has not been created yet."));
            return;
        }

        // Maximum heap bitmap size = height x width x 4 byte
        int width = rect.width();
        int height = rect.height();
        // The multiplication is done in long so large windows cannot overflow int; for example,
        // 1080 x 2400 x 4 gives 10,368,000 bytes.
        long requiredHeap = ((long) width * height) * 4L;
        try {
            // check if the required heap is less than the allowed memory
            if (requiredHeap < BitmapUtils2.getAllowedBitmapMemory(activity)) {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } else {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            }
            emitter.onSuccess(bitmap);
        } catch (IllegalArgumentException | OutOfMemoryError e) {
            // Bitmap.createBitmap throws IllegalArgumentException for a zero width or height, such
            // as from an empty rect.
            BelmetorSDKLogger.e("BELMETOR-Core", "Something went wrong while capturing " + e.getMessage(), e);
            emitter.onError(e);
        }
    }

    private static void showCapturedBitmap(Activity activity, int resultCode, Bitmap bitmap) {
        // Hands the copied bitmap and its activity to DialogCapture.captureDialogs.
        DialogCapture.captureDialogs(activity, bitmap);
    }

    private static void restoreVisibilitiesOnMainThread(HashMap viewsVisibilities) {
        // Copy results and errors arrive off the main thread, so restoring is posted to the main
        // thread instead of run inline.
        PoolProvider.postMainThreadTask(() -> restoreVisibilities(viewsVisibilities));
    }

    /**
     * Wrap accTempBitmap and viewsVisibilities into a pair
     */
    private static Pair pairBitmapWithHiddenViews(
            Activity activity, int[] ignoredViewsIds, Bitmap accTempBitmap) {
        HashMap viewsVisibilities;
        try {
            viewsVisibilities = hideViews(activity, ignoredViewsIds);
        } catch (OutOfMemoryError | Exception e) {
            IBGDiagnostics.reportNonFatal(e, e.getMessage() != null ? "Something went wrong while hide Ignored Views " : "");
            // If hiding fails, an empty map lets the capture go on, with nothing recorded to
            // restore.
            viewsVisibilities = new HashMap<>();
        }

        return new Pair<>(accTempBitmap, viewsVisibilities);
    }

    /**
     * Copy pixels using PixelCopy.request() into the bitmap of the given pair
     */
    private static SingleSource copyPixels(Activity activity, Pair accBitmapContainer) {
        // The Single completes only when the PixelCopy listener reports a result, or when the
        // request throws.
        return Single.create(emitter -> {
            copyWindowPixels(accBitmapContainer, activity, emitter);
        });
    }

    private static Function toPixelCopyMapper(Activity activity) {
        // Used by flatMap to turn each bitmap and visibility pair into its pixel copy Single.
        return ((Object accBitmapContainer) -> copyPixels(activity, (Pair) accBitmapContainer));
    }

    private static void copyWindowPixels(
            Pair bitmapContainer, Activity activity, SingleEmitter emitter) {
        Bitmap bitmapToCopyTo = (Bitmap) bitmapContainer.first;
        HashMap viewVisibilities = (HashMap) bitmapContainer.second;
        try {
            requestCopy(
                    activity,
                    activity.getWindow(),
                    bitmapToCopyTo,
                    createCopyListener(emitter, bitmapToCopyTo, activity, viewVisibilities));
        } catch (OutOfMemoryError | Exception e) {
            // If the request throws before any listener call, the hidden views are restored here
            // so they do not stay GONE.
            restoreVisibilitiesOnMainThread(viewVisibilities);
            emitter.onError(e);
        }
    }

    private static PixelCopy.OnPixelCopyFinishedListener createCopyListener(
            SingleEmitter emitter, Bitmap outBitmap, Activity activity, HashMap viewsVisibilities) {
        return new PixelCopy.OnPixelCopyFinishedListener() {
            @Override
            public void onPixelCopyFinished(int result) {
                // On success, dialogs are optionally drawn onto the bitmap before the views are
                // restored and the bitmap is emitted.
                if (result == PixelCopy.SUCCESS) {
                    if (SettingsManager.getInstance().getShouldCaptureDialog()) {
                        showCapturedBitmap(activity, result, outBitmap);
                    }

                    restoreVisibilitiesOnMainThread(viewsVisibilities);
                    emitter.onSuccess(outBitmap);
                } else {
                    // A failed copy recycles the bitmap, so it is never emitted.
                    outBitmap.recycle();
                    String errorMessage = "Something went wrong while capturing screenshot using PixelCopy.request"
                            + " resultCode: " + result;
                    BelmetorSDKLogger.w("BELMETOR-Core", errorMessage);

                    emitter.onError(new Exception(errorMessage));

                    restoreVisibilitiesOnMainThread(viewsVisibilities);
                }
            }
        };
    }

    /**
     * Hide views and return a map with their visibilities
     *
     * @return map of views visibilities.
     */
    private static HashMap hideViews(Activity activity, int[] ignoredViewsIds) {
        HashMap viewsVisibilities = new HashMap<>();
        // A null activity or id array yields an empty map, so no view is hidden.
        if (activity == null || ignoredViewsIds == null) return viewsVisibilities;
        for (int viewId : ignoredViewsIds) {
            View view = activity.findViewById(viewId);
            if (view != null) {
                // Only views that are found are recorded, and GONE removes them from layout as
                // well as from the drawing.
                viewsVisibilities.put(view, view.getVisibility());
                view.setVisibility(View.GONE);
            }
        }

        return viewsVisibilities;
    }

    private static void requestCopy(
            Activity activity,
            Window window,
            Bitmap destBitmap,
            PixelCopy.OnPixelCopyFinishedListener listener) {
        // Invalid sources are reported through the same listener, so they follow the normal
        // failure path: recycle, error and restore.
        if (activity.isFinishing() || activity.isDestroyed() || window == null) {
            listener.onPixelCopyFinished(PixelCopy.ERROR_SOURCE_INVALID);
            return;
        }

        View decorView = window.peekDecorView();
        // A decor view that is missing, detached or without a window token cannot be copied.
        if (decorView == null || !decorView.isAttachedToWindow() || decorView.getWindowToken() == null) {
            listener.onPixelCopyFinished(PixelCopy.ERROR_SOURCE_INVALID);
            return;
        }

        // The listener is called on the handler from PixelCopyHandler.getHandler(), not on the
        // calling thread.
        PixelCopy.request(window, destBitmap, listener, PixelCopyHandler.getHandler());
    }
}
