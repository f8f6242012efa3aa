package ai.belmetor.library.screenshot;

import ai.belmetor.library.core.eventbus.ScreenCaptureEventBus;
import ai.belmetor.library.model.CaptureResult;
import ai.belmetor.library.screenshot.ScreenshotCaptor.CapturingCallback;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.tracking.BelmetorInternalTrackingDelegate;
import ai.belmetor.library.util.BelmetorSDKLogger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;

/**
 * <p>
 * This class is responsible for handling screenshot capturing through {@link
 * ScreenshotCaptureService}
 */
public class ScreenshotCaptureManager implements io.reactivex.rxjava3.functions.Consumer<CaptureResult> {

    /**
     * Created eagerly, so the event bus subscription exists once the class is loaded.
     */
    public static final ScreenshotCaptureManager instance = new ScreenshotCaptureManager();
    private Intent captureIntent;
    private CapturingCallback callback;

    public static ScreenshotCaptureManager getInstance() {
        return instance;
    }

    /**
     * <p>
     * Constructor for the class subscribes to the {@link ScreenCaptureEventBus} to be able to get
     * the results from the {@link ScreenshotCaptureService}
     */
    private ScreenshotCaptureManager() {
        // Capture results reach accept only through this subscription.
        ScreenCaptureEventBus.getInstance().subscribe(this);
    }

    public void handleCaptureResult(int resultCode, Intent data, boolean shouldStartScreenshotCapture, CapturingCallback callback) {
        // Only an OK result with data keeps the intent. Anything else clears it, so a later
        // capture starts the service with a null intent.
        if (resultCode == Activity.RESULT_OK && data != null) {
            this.captureIntent = data;
        } else {
            this.captureIntent = null;
        }
        // The intent is stored even when no capture is started.
        if (shouldStartScreenshotCapture && callback != null) {
            startCaptureWithDelay(callback);
        }
    }

    /**
     * <p>
     * receiver for events from the ScreenCaptureEventBus
     *
     * @param result the event sent to the bus
     */
    @Override
    public void accept(CaptureResult result) {
        // Results that arrive while no callback is stored are dropped. Each startCapture replaces
        // the stored callback, so only the latest caller is notified.
        if (callback != null) {
            // Id 1 goes to the failure callback and id 0 to the success callback. Other ids are
            // ignored, as is a failure without a throwable or a success without a bitmap.
            switch (result.getCaptureId()) {
                case 1:
                    if (result.getThrowable() != null)
                        callback.onCapturingFailure(result.getThrowable());
                    break;

                case 0:
                    if (result.getBitmap() != null)
                        callback.onCapturingSuccess(result.getBitmap());
                    break;
            }
        }
    }

    /**
     * <p>
     * starts capturing the screen with a delay
     *
     * @param capturingCallback the callback that will be called after completion
     */
    private void startCaptureWithDelay(CapturingCallback capturingCallback) {
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one.
        Handler handler = new Handler();

        handler.postDelayed(() -> startCapture(new CapturingCallback() {
            @Override
            public void onCapturingFailure(Throwable throwable) {
                BelmetorSDKLogger.e("BELMETOR-Core", "initial screenshot capturing got error: " + throwable.getMessage(), throwable);
                // The foreground-processing flag is reset only on failure, and only when a
                // callback exists.
                if (capturingCallback != null) {
                    capturingCallback.onCapturingFailure(throwable);
                    SettingsManager.getInstance().setProcessingForeground(false);
                }
            }

            @Override
            public void onCapturingSuccess(Bitmap bitmap) {
                if (capturingCallback != null) {
                    capturingCallback.onCapturingSuccess(bitmap);
                }
            }
        }), 500);
    }

    /**
     * The screen capture consent the user last granted, null when none was granted.
     */
    public Intent getCaptureIntent() {
        return captureIntent;
    }

    /**
     * Starts the screenshot capture and saves the callback that will be called upon completion
     *
     * @param capturingCallback the callback that will be called on failure or success
     */
    public void startCapture(CapturingCallback capturingCallback) {
        // The callback is stored before the service starts so that results delivered to accept can
        // find it.
        this.callback = capturingCallback;
        Context context = BelmetorInternalTrackingDelegate.getInstance().getCurrentActivity();
        // With no current activity no service starts, and the stored callback is never called.
        if (context != null) {
            context.startService(ScreenshotCaptureService.createIntent(context, captureIntent));
        }
    }
}
