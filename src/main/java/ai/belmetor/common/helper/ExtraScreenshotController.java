/*
 * Shows a floating screenshot button over the current screen while enabled, and turns a tap into a
 * captured, saved image. enable stores the listener, subscribes to activity and fragment events,
 * and turns invocation off. Resume events add the button to the activity's decor view, and pause
 * events remove it. Resumed bottom sheets get the button on their dialog window, and detached
 * fragments move it back to the activity. A tap removes the button and captures. Success saves the
 * bitmap and reports a Uri, while failure reports the error. detach removes the button and undoes
 * enable. All view work goes through runOnUiThread, which does nothing without a current activity.
 */
package ai.belmetor.common.helper;

import ai.belmetor.bug.R;
import ai.belmetor.library.PresentationManager;
import ai.belmetor.library.core.CurrentFragmentLifeCycleEventBus;
import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.core.eventbus.ActivityLifecycleSubscriber;
import ai.belmetor.library.core.eventbus.DefaultActivityLifeCycleEventHandler;
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator;
import ai.belmetor.library.internal.utils.memory.IBGLowMemroyWarning;
import ai.belmetor.library.invocation.InvocationManagerContract;
import ai.belmetor.library.screenshot.ScreenshotCaptor;
import ai.belmetor.library.screenshot.instacapture.ScreenshotRequest;
import ai.belmetor.library.screenshot.instacapture.ScreenshotRequestArgs;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.tracking.FragmentLifeCycleEvent;
import ai.belmetor.library.tracking.BelmetorInternalTrackingDelegate;
import ai.belmetor.library.util.BitmapUtils;
import ai.belmetor.library.util.Colorizer;
import ai.belmetor.library.util.LocaleUtils;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.ScreenUtility;
import ai.belmetor.library.view.ViewUtils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.lang.ref.WeakReference;

import androidx.appcompat.content.res.AppCompatResources;
import io.reactivex.rxjava3.disposables.Disposable;

public class ExtraScreenshotController implements DefaultActivityLifeCycleEventHandler {

    /**
     * Listener handed to captureScreenshot on each tap. It is cleared by release, after which taps
     * still capture but report to no one.
     */
    public ExtraScreenshotController.ScreenshotListener callback;
    /**
     * Weak, so the controller does not keep a removed button or its activity alive. It is set in
     * addButton and cleared by removeButton or release.
     */
    public WeakReference buttonRef;
    /**
     * Guards addButton so only one button exists at a time. Only removeButton resets it, and only
     * when the view is still reachable and has a ViewGroup parent.
     */
    public boolean buttonAdded = false;
    /**
     * A non-null value means the bus is already subscribed, which makes repeated enable calls add
     * no second subscription.
     */
    public Disposable fragmentEventSubscription;
    /**
     * Created lazily once and reused across enable calls; release unsubscribes and drops it.
     */
    public ActivityLifecycleSubscriber lifecycleSubscriber;

    /**
     * Starts from a 20 px bottom margin and adds the bottom inset when a navigation bar exists, so
     * an inset of 48 gives a bottom margin of 68.
     */
    private FrameLayout.LayoutParams createButtonLayoutParams(Activity callingActivity) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.setMargins(0, 0, 0, 20);
        if (ScreenUtility.hasNavBar(callingActivity)) {
            lp.bottomMargin += ScreenUtility.getBottomInsets(callingActivity);
        }
        return lp;
    }

    private void showButton(Activity currentActivity) {
        addButton(currentActivity, null);
    }

    private void subscribeLifecycle() {
        // Only the first call creates the subscriber, but subscribe is invoked on every call.
        if (lifecycleSubscriber == null) {
            lifecycleSubscriber =  CoreServiceLocator.createActivityLifecycleSubscriber(this);
        }
        lifecycleSubscriber.subscribe();
    }


    private void subscribeFragmentEvents() {
        if (fragmentEventSubscription != null) return;
        // Each bus event is cast to FragmentLifeCycleEvent before dispatch to onFragmentEvent.
        fragmentEventSubscription = CurrentFragmentLifeCycleEventBus.getInstance().subscribe(fragmentLifeCycleEvent -> onFragmentEvent((FragmentLifeCycleEvent) fragmentLifeCycleEvent));
    }

    public void attachButtonWhenReady(@Nullable Window targetWindow) {
        runOnUiThread(() -> addButtonToCurrentActivity(targetWindow));
    }

    /**
     * Clears the button's click listener but does not take the view off the window;
     * removeAndRelease removes the button first for that reason.
     */
    public void release() {
        if (buttonRef != null) {
            View view = (View) buttonRef.get();
            if (view != null) {
                view.setOnClickListener(null);
            }
        }

        callback = null;
        // After this, removeButton can no longer find the view, so a button still attached would
        // stay on screen.
        buttonRef = null;

        if (lifecycleSubscriber != null) {
            lifecycleSubscriber.unsubscribe();
            lifecycleSubscriber = null;
        }
        if (fragmentEventSubscription != null) {
            fragmentEventSubscription.dispose();
            fragmentEventSubscription = null;
        }

        // Reverses the two changes made at the end of enable.
        PresentationManager.getInstance().setInInstabugContext(false);
        InvocationManagerContract invocationManager = CoreServiceLocator.getInvocationManagerContract();
        if (invocationManager != null) {
            invocationManager.switchOnInvocation();
        }
    }

    private void removeAndRelease() {
        removeButton();
        release();
    }

    public void removeButton() {
        // If the view was collected or has no ViewGroup parent, nothing changes and buttonAdded
        // stays true, so later addButton calls are skipped.
        if (buttonRef != null && buttonAdded) {
            ImageButton view = (ImageButton) buttonRef.get();
            if (view != null && view.getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) view.getParent();
                view.setOnClickListener(null);
                parent.removeView(view);
                buttonAdded = false;
                buttonRef = null;
            }
        }
    }

    /**
     * Does not add a button itself; the button first appears on the next activity resume or
     * fragment event.
     */
    public void enable(ScreenshotListener callback) {
        this.callback = callback;
        subscribeLifecycle();
        subscribeFragmentEvents();
        InvocationManagerContract invocationManager = CoreServiceLocator.getInvocationManagerContract();
        if (invocationManager != null) {
            invocationManager.switchOffInvocation();
        }
        PresentationManager.getInstance().setInInstabugContext(true);

    }

    private void addButtonToCurrentActivity(@Nullable Window targetWindow) {
        Activity activity = BelmetorInternalTrackingDelegate.getInstance().getCurrentActivity();
        if (activity == null) {
            return;
        }
        // Removing first clears buttonAdded so addButton is not skipped, which moves the button to
        // the new window.
        removeButton();
        addButton(activity, targetWindow);
    }

    /**
     * Acts only when the last seen view is a BottomSheetDialogFragment whose getDialog() is non-null and which is resumed, not
     * removing and not detached.
     */
    private void showButtonForVisibleFragment() {
        Object lastFragment = InstabugCore.getLastSeenView();
        if (!(lastFragment instanceof BottomSheetDialogFragment)) {
            return;
        }

        // BottomSheetDialogFragment extends DialogFragment, so the cast is valid after the
        // instanceof check.
        DialogFragment bottomSheet = (DialogFragment) lastFragment;
        if (bottomSheet.getDialog() == null
                || !bottomSheet.isResumed()
                || bottomSheet.isRemoving()
                || bottomSheet.isDetached()) {
            return;
        }

        // Uses the window from getDialog() instead of the activity window.
        Window targetWindow = bottomSheet.getDialog().getWindow();
        // Reaches addButtonToCurrentActivity through attachButtonWhenReady, which removes any
        // button already shown before adding one to the dialog window.
        runOnUiThread(() -> attachButton(targetWindow));
    }

    public void addButton(final Activity callingActivity, @Nullable Window targetWindow) {
        // Skipped while a button is already added or while the settings report foreground
        // processing.
        if (!buttonAdded && !SettingsManager.getInstance().isProcessingForeground()) {
            View v = createButton(callingActivity);
            // Elevation is 5 dp converted to pixels for this device.
            ViewCompat.setElevation(v, ViewUtils.convertDpToPx(callingActivity.getApplicationContext(), 5));

            if (targetWindow == null) {
                // A null window means the calling activity's own window.
                targetWindow = callingActivity.getWindow();
            }

            ViewGroup rootView = (ViewGroup) targetWindow.getDecorView();
            // Inserting at index childCount makes the button the last child of the decor view.
            rootView.addView(v, rootView.getChildCount(), createButtonLayoutParams(callingActivity));
            buttonAdded = true;

            // The click keeps the activity it was added on and uses it as the capture target.
            v.setOnClickListener(view -> onButtonClicked(callingActivity, view));
            buttonRef = new WeakReference(v);
        }
    }

    private void showButtonOnActivity(Activity activity) {
        showButton(activity);
    }

    @SuppressWarnings("UnusedParameters")
    private void onButtonClicked(Activity callingActivity, View v) {
        // The button is detached before capturing and is not re-added here; it returns only on a
        // later resume or fragment event.
        removeButton();
        captureScreenshot(callingActivity, callback);
    }

    public ImageButton createButton(Activity callingActivity) {
        ImageButton button = new ImageButton(callingActivity);
        button.setId(R.id.instabug_extra_screenshot_button);
        button.setScaleType(ImageView.ScaleType.CENTER);
        button.setContentDescription(LocaleUtils.getLocaleStringResource(InstabugCore.getLocale(button.getContext()), R.string.ibg_extra_screenshot_button_content_description, button.getContext()));

        Drawable ovalBackground = ContextCompat.getDrawable(callingActivity, R.drawable.ibg_core_bg_white_oval);

        Drawable cameraIcon = AppCompatResources.getDrawable(callingActivity, R.drawable.ibg_core_ic_screenshot);
        if (ovalBackground != null) {
            // Each drawable is applied only when its resource resolves; the oval background is
            // tinted with the primary color.
            button.setBackgroundDrawable(Colorizer.getPrimaryColorTintedDrawable(ovalBackground));
        }
        if (cameraIcon != null) {
            button.setImageDrawable(cameraIcon);
        }
        return button;
    }

    public void captureScreenshot(Activity callingActivity, final ExtraScreenshotController.ScreenshotListener callback) {
        // The captor reports back through createCapturingCallback, which leads to saveScreenshot
        // or the failure path.
        CoreServiceLocator.getScreenshotCaptor().capture(ScreenshotRequest.createScreenshotRequest(new ScreenshotRequestArgs(1, callingActivity, createCapturingCallback(callback, callingActivity))));
    }

    public ScreenshotCaptor.CapturingCallback createCapturingCallback(final ExtraScreenshotController.ScreenshotListener callback, final Activity callingActivity) {
        return new ScreenshotCaptor.CapturingCallback() {
            @Override
            public void onCapturingSuccess(Bitmap bitmap) {
                saveScreenshot(bitmap, callback);
            }

            @Override
            public void onCapturingFailure(Throwable throwable) {
                // The listener hears of the failure first; then button removal is posted, a toast
                // may show and the error is logged.
                if (callback != null) {
                    callback.onError(throwable);
                }
                // Posted through runOnUiThread, so it is dropped when no activity is current.
                runOnUiThread(() -> removeButton());
                showCaptureError(throwable, callingActivity);
                BelmetorSDKLogger.e("BELMETOR-Core", "Error while capturing screenshot: " + throwable.getMessage());
            }
        };
    }

    private void showCaptureError(Throwable throwable, Activity callingActivity) {
        // Only a low memory warning produces a toast; other capture errors are only reported and
        // logged.
        boolean isLowMemError = throwable instanceof IBGLowMemroyWarning;
        if (isLowMemError) {
            String errorMessage = LocaleUtils.getLocaleStringResource(InstabugCore.getLocale(callingActivity), R.string.instabug_str_capturing_screenshot_error, callingActivity);
            runOnUiThread(() -> showToast(callingActivity, errorMessage));
        }
    }

    private static void showToast(Activity callingActivity, String errorMessage) {
        Toast.makeText(callingActivity, errorMessage, Toast.LENGTH_SHORT).show();
    }

    public void saveScreenshot(Bitmap screenshotBitmap, final ExtraScreenshotController.ScreenshotListener callback) {
        // Saves against the activity current now, which may differ from the one tapped. With none,
        // nothing is saved and the listener is never called.
        Activity currentActivity = BelmetorInternalTrackingDelegate.getInstance().getCurrentActivity();
        if (currentActivity != null) {
            BitmapUtils.saveBitmap(screenshotBitmap, currentActivity, new BitmapUtils.OnSaveBitmapCallback() {
                @Override
                public void onSuccess(Uri uri) {
                    BelmetorSDKLogger.v("BELMETOR-Core", "Saving screenshot file to: " + uri.toString());
                    if (callback != null)
                        callback.onUriReady(uri);
                }

                @Override
                public void onError(Throwable throwable) {
                    // A save failure is only logged; the listener's onError is not called.
                    BelmetorSDKLogger.e("BELMETOR-Core", "Error while saving screenshot: " + throwable.getMessage());
                }
            });
        }
    }

    private void onFragmentEvent(FragmentLifeCycleEvent event) {
        // RESUMED tries the visible bottom sheet, and DETACHED reattaches to the activity window.
        // Other events are ignored.
        if (event == FragmentLifeCycleEvent.RESUMED) {
            showButtonForVisibleFragment();
        } else if (event == FragmentLifeCycleEvent.DETACHED) {
            attachButtonWhenReady(null);
        }
    }

    private void attachButton(@Nullable Window targetWindow) {
        attachButtonWhenReady(targetWindow);
    }

    public void detach() {
        // Removal and release run together on the UI thread. With no current activity neither
        // runs, so the subscriptions stay active.
        runOnUiThread(() -> removeAndRelease());
    }

    private void runOnUiThread(Runnable runnable) {
        Activity currentActivity = BelmetorInternalTrackingDelegate.getInstance().getCurrentActivity();
        // The runnable is silently dropped here, so callers get no sign that their work was
        // skipped.
        if (currentActivity == null) {
            return;
        }
        currentActivity.runOnUiThread(runnable);
    }

    @Override
    public void handleActivityPaused() {
        // Paired with handleActivityResumed, which adds the button again on the next resume.
        runOnUiThread(this::removeButton);
    }

    @Override
    public void handleActivityResumed() {
        Activity currentActivity = BelmetorInternalTrackingDelegate.getInstance().getCurrentActivity();
        if (currentActivity == null) {
            BelmetorSDKLogger.v("BELMETOR-Core", "Couldn't handle resume event current activity equal null");
            return;
        }
        // The activity is captured here, so the button goes on the activity seen at resume time.
        runOnUiThread(() -> showButtonOnActivity(currentActivity));
    }

    /**
     * onUriReady fires after a successful save; onError fires only for capture failures, not save
     * failures.
     */
    public interface ScreenshotListener {
        void onUriReady(Uri uri);

        void onError(Throwable throwable);
    }

}
