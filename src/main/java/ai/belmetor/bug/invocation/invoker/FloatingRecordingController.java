/*
 * Shows a draggable floating record button over the current activity's decor view, plus a
 * mute-microphone button and a stop button that appear beside it when it is tapped, and drives a
 * per-second recording timer. register subscribes to activity lifecycle and configuration-change
 * events and builds the controls. Each resume or configuration change rebuilds them through
 * buildLayout, and a pause removes them. The first tap starts the timer and calls the listener's
 * start, while stop or the stop button reports the elapsed seconds and ends the timer. Position
 * fields (margins, min/max bounds, lastX/lastY) are shared between the controller and its inner
 * DraggableFab, whose drag, fling and snap animation all move the button through moveTo.
 */
package ai.belmetor.bug.invocation.invoker;

import ai.belmetor.bug.R;
import ai.belmetor.bug.internal.video.AutoScreenRecordingManager;
import ai.belmetor.bug.view.floatingactionbutton.MuteFloatingButton;
import ai.belmetor.bug.view.floatingactionbutton.RecordingFloatingButton;
import ai.belmetor.bug.view.floatingactionbutton.StopFloatingButton;
import ai.belmetor.coreui.utils.AccessibilityUtils;
import ai.belmetor.coreui.utils.StatusBarUtils;
import ai.belmetor.library.Belmetor;
import ai.belmetor.library.BelmetorCustomTextPlaceHolder;
import ai.belmetor.library.core.eventbus.ActivityLifecycleSubscriber;
import ai.belmetor.library.core.eventbus.CurrentActivityConfigurationChange;
import ai.belmetor.library.core.eventbus.DefaultActivityLifeCycleEventHandler;
import ai.belmetor.library.internal.media.AudioPlayer;
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator;
import ai.belmetor.library.internal.view.BubbleTextView;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.tracking.BelmetorInternalTrackingDelegate;
import ai.belmetor.library.util.KeyboardEventListener;
import ai.belmetor.library.util.KeyboardUtils;
import ai.belmetor.library.util.MicUtils;
import ai.belmetor.library.util.PlaceHolderUtils;
import ai.belmetor.library.util.ScreenUtility;
import ai.belmetor.library.util.TimeUtils;
import ai.belmetor.library.util.threading.PoolProvider;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * A controller class to control the recording, as well as displaying the buttons to stop the
 * recording
 */
public class FloatingRecordingController implements View.OnClickListener, DefaultActivityLifeCycleEventHandler {

    /**
     * Replaced by each buildLayout and nulled by removeButtonsAndListeners, so every use is
     * null-checked.
     */
    private DraggableFab button; // recording button
    private MuteFloatingButton muteButton; // mute microphone button
    private StopFloatingButton stopButton; // stop recording on clic stop button
    /**
     * Full-screen frame added to the activity's decor view; removing it from its parent takes the
     * record, mute and stop buttons and the hint bubble away at once.
     */
    private FrameLayout container; // container layout to lay out all controls and help detect clicks outside
    /**
     * True while the mute and stop buttons are attached to the container; toggleButtons uses it to
     * choose between adding and removing them.
     */
    private boolean buttonsAdded;

    /**
     * Starts muted and is reset to muted by reset; buildLayout reads it to give each new mute
     * button the right icon, so the state survives rebuilds.
     */
    private boolean isMicMuted = true; // mic mute state

    /**
     * Wall-clock milliseconds captured by startTimer; elapsed time is computed against it rather
     * than counted from ticks.
     */
    private long recordingStartTime; // used to store recording start time

    private final RecordingListener listener;
    /**
     * Set by the first record-button click and cleared by onStopClick or reset; the timer task
     * stops rescheduling itself once it is false.
     */
    private boolean isRecording = false;


    /**
     * density and displayWidth feed moveTo, which widens the right margin by 48 dp in landscape
     * when the real display is wider than the window width.
     */
    private float density; // used to adjust the button margin in landscape
    private int displayWidth; // used to adjust the button margin in landscape

    private BubbleTextView hintBubble; // recording hint bubble
    /**
     * Guards showBubble and hideBubble so the bubble is added to the container at most once and
     * removed only when it was added.
     */
    private boolean bubbleVisible;  // flag used to make sure it's only used once

    /**
     * Shared with DraggableFab, whose setLayoutParams override stores whatever params it is given
     * here; set to null on configuration change so buildLayout places the button at its configured
     * corner again.
     */
    private FrameLayout.LayoutParams layoutParams; // layout for the record button
    /**
     * lastX and lastY hold the position last passed to moveTo, in window pixels; snapToEdge and
     * the snap animator work from them.
     */
    private int lastX = 0; // last button X position
    private int lastY = 0; // last button Y position
    private int fabSize; // original button size
    private int miniFabSize; // original size of mute/unmute and stop buttons
    private int fabSpacing; // spacing
    /**
     * minX..maxX and minY..maxY are the corner positions computed in buildLayout: maxX leaves room
     * for one button plus spacing at the right edge, minY sits below the status bar and maxY above
     * the bottom inset.
     */
    private int minX; // minX for the button
    private int maxX; // maxX for the button
    private int minY; // minY for the button
    private int maxY; // maxY for the button
    private int screenWidth = 0;
    private int screenHeight = 0;

    /**
     * Created once by subscribeLifecycle and reused on later register calls; dispose unsubscribes
     * it but keeps the instance.
     */
    ActivityLifecycleSubscriber lifecycleSubscriber = null;
    /**
     * Holds the configuration-change subscription and the current recording-state subscription;
     * dispose clears them all.
     */
    private final CompositeDisposable subscriptions = new CompositeDisposable();
    /**
     * Kept so buildLayout can drop the previous recording-state subscription before subscribing
     * again for a new stop button.
     */
    private Disposable recordingStateSubscription;
    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that
     * constructs the controller; the timer task runs there.
     */
    private final Handler handler = new Handler();

    /**
     * Updated by the keyboard listener and by onKeyboardChanged; when true, snapping and
     * repositioning use the visible window bottom instead of maxY.
     */
    private boolean keyboardVisible = false;

    /**
     * Holds the status bar height from the first buildLayout; computeStatusBarHeight returns it
     * once it is positive, so later rebuilds skip the lookup.
     */
    int statusBarHeightCache = 0;

    /**
     * Reschedules itself once per second while isRecording is true; startTimer posts it
     * immediately, and onStopClick or reset remove pending runs.
     */
    private final Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            if (isRecording) {
                long now = System.currentTimeMillis();
                long recordingDuration = now - recordingStartTime;
                if (button != null) {
                    String durationText = AudioPlayer.getFormattedDurationText(recordingDuration);
                    button.setRecordingText(durationText,
                            true);
                    // With TalkBack on, the elapsed time is announced at each whole multiple of
                    // ten seconds; the zero check skips the first tick, when the duration is still
                    // 0 s.
                    if (AccessibilityUtils.isTalkbackEnabled()) {
                        int duration = TimeUtils.millisToSeconds(recordingDuration);
                        if (duration != 0 && duration % 10 == 0) {
                            announceDuration();
                        }
                    }
                }
                // After 30 seconds of recording, every tick also reports the elapsed whole seconds
                // to the listener; before that only the button text changes.
                if (recordingDuration > 30000L) {
                    listener.onTick(getElapsedSeconds());
                }
                // Rescheduled only inside the isRecording branch, so the loop ends by itself on
                // the first run after recording stops.
                handler.postDelayed(this, 1000);
            }
        }
    };


    /**
     * Configuration orientation captured in buildLayout; moveTo compares it with landscape.
     */
    private int orientation = 0;

    /**
     * start is called when the first record-button click begins recording; onTick receives elapsed
     * whole seconds from the timer, from dispatchElapsedTime and from onStopClick.
     */
    public interface RecordingListener {
        void start();

        void onTick(int seconds);
    }


    public FloatingRecordingController(RecordingListener listener) {
        this.listener = listener;
    }

    /**
     * Returns a boolean that indicates whether a given user-frame is a swipe gesture or not
     * @param dx change in x location
     * @param dy change in y location
     * @return true if dx and dy are horizontal/slanted ( dx * dy > 1 or dx * dy < -1 )
     *        else false
     */
    private boolean isSwipeGesture(float dx, float dy) {
        // Tests the product of the deltas: dx=3, dy=2 gives 6 > 1, so true; dx=5, dy=0 gives 0, so
        // false; a negative product below -1 is accepted without the non-zero checks.
        return (dx != 0 && dy != 0 && dx * dy > 1) || dx * dy < -1;
    }

    private boolean isKeyboardShowing(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        // isAcceptingText reports whether an input connection is active, which is used here as the
        // sign that a soft keyboard is up.
        return imm != null && imm.isAcceptingText();
    }

    /**
     * Based on wall-clock time, so the result holds even when timer ticks run late.
     */
    private int getElapsedSeconds() {
        return TimeUtils.millisToSeconds(System.currentTimeMillis() - recordingStartTime);
    }

    private KeyboardEventListener keyboardListener;
    /**
     * Weak reference to the activity the controls were built for, so the controller does not keep
     * it alive; every read casts and null-checks the result.
     */
    private WeakReference activityRef;

    /**
     * A new KeyboardEventListener is created on each build; unregisterKeyboardListener releases
     * the previous one and clears the activity reference.
     */
    private void registerKeyboardListener(Activity activity) {
        activityRef = new WeakReference(activity);
        keyboardListener = new KeyboardEventListener(activity,
                this::onKeyboardVisibilityChanged
        );
    }

    private void unregisterKeyboardListener() {
        activityRef = null;
        if (keyboardListener != null) {
            keyboardListener.unregisterKeyboardListener();
        }
    }

    /**
     * While the keyboard is visible, a button at the top position (y == minY) stays there and any
     * other button moves to the visible bottom offset, keeping its x.
     */
    private void updateKeyboardPosition() {
        Activity activity = null;
        if (activityRef != null) {
            activity = (Activity) activityRef.get();
        }

        if (activity != null) {
            if (button != null) {
                int y = getVisibleBottomOffset(activity);
                int[] location = {0, 0};
                button.getLocationOnScreen(location);
                button.moveTo(location[0], location[1] == minY ? minY : y);
            }
        }
    }

    /**
     * Subscribing first means later pauses and configuration changes reach this controller; the
     * build is posted to the main thread because it creates and attaches views.
     */
    public void register() {
        subscribeLifecycle();
        subscribeConfigChanges();
        // The current activity is already resumed, so its controls are built now.
        updateLayoutOnMainThread();
    }

    public void dispose() {
        // refreshPosition runs before reset because reset nulls the button it moves.
        refreshPosition();
        if (lifecycleSubscriber != null) {
            lifecycleSubscriber.unsubscribe();
        }
        subscriptions.clear();
        reset();
    }

    /**
     * Removing any pending tick before posting keeps repeated calls from leaving two timer loops
     * running.
     */
    public void startTimer() {
        recordingStartTime = System.currentTimeMillis();
        handler.removeCallbacks(timerTask);
        handler.postDelayed(timerTask, 0);
    }

    /**
     * Lets the owner pull the current elapsed seconds on demand, outside the timer's 30-second
     * threshold.
     */
    public void dispatchElapsedTime() {
        listener.onTick(getElapsedSeconds());
    }


    /**
     * Returns to the pre-recording state with the timer stopped, the mic flag muted, the container
     * detached and the control references dropped; layoutParams is kept, so a later rebuild
     * restores the dragged position.
     */
    public void reset() {
        isRecording = false;
        isMicMuted = true;
        buttonsAdded = false;
        handler.removeCallbacks(timerTask);
        removeButtonsAndListeners();
        muteButton = null;
        stopButton = null;
        hintBubble = null;
    }

    /**
     * Shared by reset and handleActivityPaused; detaching the container removes every control and
     * the bubble together.
     */
    private void removeButtonsAndListeners() {
        unregisterKeyboardListener();

        if (button != null) {
            button.setOnClickListener(null);
            button = null;
        }
        if (container != null) {
            container.setOnClickListener(null);
            // The instanceof check also covers a container that was never attached, whose parent
            // is null.
            if (container.getParent() instanceof ViewGroup) {
                ((ViewGroup) container.getParent()).removeView(container);
            }
            container = null;
        }
    }

    private void hideBubble() {
        if (bubbleVisible) {
            bubbleVisible = false;
            if (container != null && hintBubble != null) {
                container.removeView(hintBubble);
            }
        }
    }

    private void showBubble() {
        // Shown only when the button is away from the left edge (leftMargin != minX), since the
        // bubble is laid out to the button's left.
        if (layoutParams != null && !bubbleVisible && layoutParams.leftMargin != minX) {
            bubbleVisible = true;
            final FrameLayout.LayoutParams bubbleParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (hintBubble != null) {
                hintBubble.setLayoutParams(bubbleParams);
                // position the bubble beside the record button once it has been measured
                hintBubble.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (hintBubble != null && layoutParams != null) {
                            bubbleParams.leftMargin = layoutParams.leftMargin - hintBubble.getWidth();
                            bubbleParams.rightMargin = screenWidth - layoutParams.leftMargin;
                            bubbleParams.topMargin = layoutParams.topMargin
                                    + ((layoutParams.height + fabSize) / 2 - hintBubble.getHeight()) / 2;
                            hintBubble.setLayoutParams(bubbleParams);
                        }
                    }
                }, 100);
            }
            if (container != null && hintBubble != null) {
                // The bubble is added at once at its default position and moved when the delayed
                // task runs.
                container.addView(hintBubble);
            }
        }
    }

    /**
     * Every click toggles the mute and stop buttons; only a click while not recording also starts
     * the timer and notifies the listener.
     */
    @Override
    public void onClick(View v) {
        toggleButtons();
        if (!isRecording) {
            if (button != null) {
                // Shows 00:00 right away; the first timer tick, posted with no delay, then
                // overwrites it.
                button.setRecordingText("00:00", true);
            }
            isRecording = true;
            startTimer();

            if (listener != null) listener.start();

            if (button != null) {
                button.setRecordingState(RecordingFloatingButton.RecordingState.RECORDING);
            }
        }
        hideBubble();
    }

    private void toggleButtons() {
        if (buttonsAdded) {
            removeButtons();
        } else {
            addButtons();
        }
    }

    private void updateLayoutForCurrentActivity() {
        Activity currentActivity = BelmetorInternalTrackingDelegate.getInstance().getCurrentActivity();
        // Does nothing when no activity is tracked; otherwise rebuilds the controls for it.
        if (currentActivity == null) return;
        setupForActivity(currentActivity);
    }

    private void updateLayoutOnMainThread() {
        PoolProvider.postMainThreadTask(this::updateLayoutForCurrentActivity);
    }

    /**
     * Centers the mini buttons under the record button with (fabSize - miniFabSize)/2. They stack
     * above when topMargin exceeds room for two mini buttons with double spacing; with miniFabSize
     * 40 and fabSpacing 8 that threshold is 112, and topMargin 300 puts stop at 252 and mute at
     * 204.
     */
    private void updateLayoutParams() {
        FrameLayout.LayoutParams fabParams =
                new FrameLayout.LayoutParams(miniFabSize, miniFabSize);

        if (layoutParams != null) {
            fabParams.leftMargin = layoutParams.leftMargin +
                    (fabSize - miniFabSize) / 2;
            fabParams.rightMargin = layoutParams.rightMargin +
                    (fabSize - miniFabSize) / 2;
        }
        FrameLayout.LayoutParams stopParams = null;
        if (stopButton != null && layoutParams != null) {
            stopParams = new FrameLayout.LayoutParams(stopButton.getWidth(),
                    stopButton.getHeight());

            stopParams.leftMargin = layoutParams.leftMargin +
                    (fabSize - miniFabSize) / 2;
            stopParams.rightMargin = layoutParams.rightMargin +
                    (fabSize - miniFabSize) / 2;
        }
        int maxYForButtons = (miniFabSize + fabSpacing * 2) * 2;

        if (layoutParams != null) {
            if (layoutParams.topMargin > maxYForButtons) {
                //should display buttons on top of the record button
                if (stopParams != null) {
                    stopParams.topMargin =
                            layoutParams.topMargin - (miniFabSize + fabSpacing);
                }
                fabParams.topMargin =
                        layoutParams.topMargin - (miniFabSize + fabSpacing) * 2;
            } else {
                //should display buttons below the record button
                if (stopParams != null) {
                    // Below the button, stop comes one spacing after the record button and mute
                    // one mini size plus another spacing further; topMargin 100 with fabSize 56
                    // gives stop at 164 and mute at 212.
                    stopParams.topMargin =
                            layoutParams.topMargin + fabSize + fabSpacing;
                }
                fabParams.topMargin =
                        layoutParams.topMargin + fabSize + fabSpacing * 2 +
                                miniFabSize;
            }
        }
        if (muteButton != null) {
            muteButton.setLayoutParams(fabParams);
        }
        if (stopButton != null && stopParams != null) {
            stopButton.setLayoutParams(stopParams);
        }
    }

    /**
     * used to update the visual state of the button, syncing the visible state with the
     * recording state
     */
    private void updateRecordingState() {
        // Runs after each rebuild so a new button shows recording if recording was already under
        // way.
        RecordingFloatingButton.RecordingState state =
                isRecording ? RecordingFloatingButton.RecordingState.RECORDING :
                        RecordingFloatingButton.RecordingState.STOPPED;
        if (button != null) {
            button.setRecordingState(state);
        }
    }

    private void addButtons() {
        int newYPos = minY;
        Activity activity = null;
        if (activityRef != null) {
            activity = (Activity) activityRef.get();
        }

        int[] location = {0, 0};
        if (button != null) {
            button.getLocationOnScreen(location);
        }
        if (keyboardVisible && activity != null && location[1] != minY) {
            newYPos = getVisibleBottomOffset(activity);
        }
        // Returns early unless the button is snapped: more than 20 px from both minX and maxX, or
        // from both newYPos and maxY, means it was dragged away. leftMargin 150 with maxX 900
        // returns and leaves buttonsAdded false.
        if (layoutParams != null &&
                ((Math.abs(layoutParams.leftMargin - minX) > 20 &&
                        Math.abs(layoutParams.leftMargin - maxX) > 20) ||
                (Math.abs(layoutParams.topMargin - newYPos) > 20 &&
                        Math.abs(layoutParams.topMargin - maxY) > 20))) {
            return;
            //the button moved, so the buttons will be hidden
        }
        updateLayoutParams();

        //add the mute mic button
        if (this.muteButton != null) {
            // A button that already has a parent is detached first, because addView rejects a
            // child that already has one.
            if (this.muteButton.getParent() != null) {
                ((ViewGroup) this.muteButton.getParent()).removeView(this.muteButton);
            }
            if (this.container != null && this.muteButton != null) {
                this.container.addView(this.muteButton);
                // Sends forward accessibility focus from the container to the mute button.
                this.container.setNextFocusForwardId(R.id.instabug_video_mute_button);
            }
        }
        if (this.stopButton != null) {
            if (this.stopButton.getParent() != null) {
                ((ViewGroup) this.stopButton.getParent()).removeView(this.stopButton);
            }
            if (this.container != null && this.stopButton != null) {
                this.container.addView(this.stopButton);
            }
        }
        buttonsAdded = true;
    }

    /**
     * A button away from the top position is pinned back to maxY at its current x and the bubble
     * is hidden; at the right edge, maxY is first recomputed from the current display height
     * without the bottom inset.
     */
    private void refreshPosition() {
        int[] location = {0, 0};
        if (button != null) {
            button.getLocationOnScreen(location);
        }
        if (location[1] != minY) {
            if (button != null) {
                if (activityRef != null && activityRef.get() != null) {
                    Activity activity = (Activity) activityRef.get();
                    screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
                }
                if (location[0] == maxX) {
                    maxY = screenHeight - (fabSize + fabSpacing);
                }
                button.moveTo(location[0], maxY);
                if (bubbleVisible) {
                    hideBubble();
                }
            }
        }
    }

    /**
     * Driven by KeyboardEventListener: showing lifts the button above the keyboard and hiding
     * returns it to maxY; shown mini buttons are re-added so they follow the new position.
     */
    private void onKeyboardVisibilityChanged(boolean visible) {
        keyboardVisible = visible;
        if (visible) {
            updateKeyboardPosition();
        } else {
            refreshPosition();
        }
        if (buttonsAdded) {
            addButtons();
        }
    }

    /**
     * Visible frame height minus one button and its spacing gives the y at which the button fits
     * just above the keyboard; a 1200-px visible frame with fabSize 56 and fabSpacing 8 gives
     * 1136.
     */
    private int getVisibleBottomOffset(Activity activity) {
        View decorView = activity.getWindow()
                .getDecorView();
        View rootView = decorView.getRootView();
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        return r.height() - fabSpacing - fabSize;
    }

    /**
     * Runs 100 ms after buildLayout: it snaps the button to an edge if a keyboard is up, and
     * offers the hint bubble only while not yet recording.
     */
    private void onKeyboardChanged(Activity activity) {
        if (isKeyboardShowing(activity)) {
            keyboardVisible = true;
            if (button != null) {
                button.snapToEdge();
            }
        }
        if (!isRecording) {
            showBubble();
        }
    }

    private void removeButtons() {
        if (container != null && muteButton != null) {
            container.removeView(muteButton);
        }
        if (container != null && stopButton != null) {
            container.removeView(stopButton);
        }
        buttonsAdded = false;
    }

    /**
     * Sends the elapsed seconds as an accessibility text event, skipped once the button is gone
     * since the text comes from its resources.
     */
    private void announceDuration() {
        if (button == null) return;
        AccessibilityUtils.sendTextEvent(formatDurationText(getElapsedSeconds()));
    }

    /**
     * Package-private entry point used on resume and by the posted main-thread update; the window
     * width and height bound the button's travel.
     */
    void setupForActivity(Activity activity) {

        // get window dimens
        screenWidth = ScreenUtility.getWindowWidth(activity);
        screenHeight = ScreenUtility.getWindowHeight(activity);

        buildLayout(activity, screenWidth, screenHeight);
    }

    /**
     * Returns empty when the button is gone, since its context supplies the resources for the
     * localized string.
     */
    private String formatDurationText(long seconds) {
        if (button == null) return "";
        return button.getContext().getResources()
                .getString(R.string.ibg_screen_recording_duration_for_accessibility, seconds);
    }

    /**
     * Converts configuration dp sizes to pixels with the display density; 360 dp at density 3.0
     * gives 1080 px.
     */
    private static float dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return dp * displayMetrics.density;
    }

    /**
     * Rebuilds all controls for the activity: it recomputes sizes and bounds, creates the bubble
     * and the mute, stop and record buttons, restores or sets the record position, attaches the
     * container to the decor view and starts keyboard tracking.
     */
    private void buildLayout(final Activity activity, final int screenWidth,
            final int screenHeight) {
        int newXPos;
        int newYPos;
        if (container != null) {
            // Only the old container's children are cleared here; removeButtonsAndListeners
            // detaches the container itself.
            container.removeAllViews();
        }

        container = new FrameLayout(activity);

        orientation = activity.getResources().getConfiguration().orientation;
        density = activity.getResources().getDisplayMetrics().density;
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Real metrics include system decorations, so displayWidth can exceed the window width
        // that moveTo compares it with.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(outMetrics);
        displayWidth = outMetrics.widthPixels;
        // measure sizes of elements
        fabSize = (int) activity.getResources().getDimension(R.dimen.instabug_fab_size_normal);
        miniFabSize = (int) activity.getResources().getDimension(R.dimen.instabug_fab_size_mini);
        fabSpacing = (int) activity.getResources().getDimension(R.dimen.instabug_fab_actions_spacing);
        int navigation = ScreenUtility.getBottomInsets(activity);
        int l = computeStatusBarHeight(activity);
        statusBarHeightCache = l;
        minX = 0;
        // For example, screenWidth 1080, fabSize 168 and fabSpacing 24 give maxX = 888;
        // screenHeight 2200 with a 126-px bottom inset gives maxY = 2200 - 318 = 1882.
        maxX = screenWidth - (fabSize + fabSpacing);
        minY = l;
        maxY = screenHeight - (fabSize + fabSpacing + navigation);

        hintBubble = new BubbleTextView(activity);
        hintBubble.setText(PlaceHolderUtils.getPlaceHolder(Belmetor.getApplicationContext(), BelmetorCustomTextPlaceHolder.Key.VIDEO_RECORDING_FAB_BUBBLE_HINT, R.string.instabug_str_video_recording_hint));
        // add mic button
        muteButton = new MuteFloatingButton(activity);

        // Without audio permission the mute button is hidden, though it is still created and later
        // added by addButtons.
        if (!MicUtils.isAudioPermissionGranted() && muteButton.getVisibility() == View.VISIBLE) {
            muteButton.setVisibility(View.GONE);
        }

        if (isMicMuted) {
            muteButton.showMuted();
        } else {
            muteButton.showUnmuted();
        }

        muteButton.setOnClickListener(this::onMicButtonClick);

        stopButton = new StopFloatingButton(activity);

        // keep the stop button's enabled state in sync with the recording manager
        if (recordingStateSubscription != null) {
            // CompositeDisposable.remove also disposes the removed subscription, so only the
            // newest stop button receives recording-state updates.
            subscriptions.remove(recordingStateSubscription);
        }
        recordingStateSubscription = AutoScreenRecordingManager.getInstance().getRecordingState().subscribe(this::setStopButtonEnabled);
        subscriptions.add(recordingStateSubscription);
        // Set the click listener for the stop button
        if (stopButton != null) {
            stopButton.setOnClickListener(v -> onStopClick(activity, v));
        }

        // main button
        button = new DraggableFab(activity);

        // On the first build, or after a configuration change nulls layoutParams, the button
        // starts at the corner chosen in settings, with bottom-right for any other value.
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(
                    fabSize,
                    fabSize,
                    Gravity.TOP | Gravity.LEFT
            );
            button.setLayoutParams(layoutParams);

            switch (SettingsManager.getInstance().getVideoRecordingButtonPosition()) {
                case BOTTOM_LEFT:
                    newXPos = minX;
                    newYPos = maxY;
                    break;
                case TOP_LEFT:
                    newXPos = minX;
                    newYPos = minY;
                    break;
                case TOP_RIGHT:
                    newXPos = maxX;
                    newYPos = minY;
                    break;
                default:
                    newXPos = maxX;
                    newYPos = maxY;
                    break;
            }
            button.moveTo(newXPos, newYPos);
        } else {
            // preserve position button was dragged
            float leftRatio = (float) (lastX * screenWidth) / screenWidth;
            float topRatio = (float) (lastY * screenHeight) / screenHeight;
            lastX = Math.round(leftRatio);
            lastY = Math.round(topRatio);
            layoutParams.leftMargin = lastX;
            layoutParams.rightMargin = screenWidth - lastX;
            layoutParams.topMargin = lastY;
            layoutParams.bottomMargin = screenHeight - lastY;
            button.setLayoutParams(layoutParams);
            button.snapToEdge();
        }

        if (button != null) {
            button.setOnClickListener(this);
            if (container != null) {
                container.addView(button);
            }
        }

        updateRecordingState();

        // The container fills the decor view, so the controls draw above the activity's content.
        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        decorView.addView(container, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // prepare hint bubble position
        new Handler(Looper.getMainLooper()).postDelayed(() -> onKeyboardChanged(activity), 100);

        registerKeyboardListener(activity);
    }

    /**
     * Flips the microphone mute according to what the mute button currently reports and stores the
     * result in isMicMuted; without an application context nothing changes.
     */
    private void onMicButtonClick(View v) {
        boolean toggleMute;

        Context applicationContext = Belmetor.getApplicationContext();

        if (applicationContext == null) {
            return;
        }

        if (muteButton != null && muteButton.isMuted()) {
            MicUtils.unmuteMic(applicationContext);
            toggleMute = false;
        } else {
            MicUtils.muteMic(applicationContext);
            toggleMute = true;
        }

        isMicMuted = toggleMute;
    }

    /**
     * Receives each boolean from the recording manager's state stream; with no stop button the
     * value is ignored.
     */
    private void setStopButtonEnabled(Boolean enable) {
        if (stopButton != null) {
            stopButton.setEnabled(enable);
        }
    }

    /**
     * Stops the recording as the stop button does, on the current activity.
     */
    public void stop() {
        // onStopClick does not read its view argument, so a null stopButton after reset does not
        // matter.
        onStopClick(BelmetorInternalTrackingDelegate.getInstance().getCurrentActivity(), stopButton);
    }

    /**
     * Acts only while recording: hides the keyboard, reports the final elapsed seconds, then stops
     * the timer; the controls stay on screen.
     */
    private void onStopClick(Activity activity, View v) {
        if (isRecording) {
            KeyboardUtils.hide(activity);
            if (listener != null) {
                listener.onTick(getElapsedSeconds());
            }
            isRecording = false;
            handler.removeCallbacks(timerTask);
        }
    }

    /**
     * Sources in order are the cached value, the platform status bar height, then 24 dp rounded to
     * the nearest pixel; at density 2.75 that gives (int)(66 + 0.5) = 66.
     */
    int computeStatusBarHeight(Activity activity) {
        if (statusBarHeightCache > 0) {
            return statusBarHeightCache;
        }
        int statusBarHeight = StatusBarUtils.getStatusBarHeight(activity);
        if (statusBarHeight > 0) {
            return statusBarHeight;
        } else {
            return (int) (dipToPixels(activity, 24) + 0.5f);
        }
    }

    public float dipToPixels(Context context, float dipValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dipValue,
                context.getResources().getDisplayMetrics()
        );
    }

    /**
     * Detaches the controls when the activity pauses; the recording flag and timer keep running,
     * so a resumed activity gets rebuilt controls that show the same recording.
     */
    @Override
    public void handleActivityPaused() {
        removeButtonsAndListeners();
        buttonsAdded = false;
        hideBubble();
    }

    @Override
    public void handleActivityResumed() {
        Activity activity = BelmetorInternalTrackingDelegate.getInstance().getCurrentActivity();

        if (activity == null) {
            return;
        }

        // A window with no height yet is retried after 500 ms through the main-thread rebuild;
        // otherwise the controls are built at once.
        if (ScreenUtility.getWindowHeight(activity) > 0) {
            setupForActivity(activity);
        } else {
            PoolProvider.postDelayedTask(this::updateLayoutOnMainThread, 500);
        }
    }

    private void subscribeLifecycle() {
        // The subscriber is created once, and subscribe is called on every register.
        if (lifecycleSubscriber == null) {
            lifecycleSubscriber = CoreServiceLocator.createActivityLifecycleSubscriber(this);
        }
        lifecycleSubscriber.subscribe();
    }

    private void subscribeConfigChanges() {
        subscriptions.add(CurrentActivityConfigurationChange.getInstance().subscribe(new Consumer<CurrentActivityConfigurationChange>() {
            @Override
            public void accept(CurrentActivityConfigurationChange currentActivityConfigurationChange) {
                // Events with a null new configuration are ignored.
                if (currentActivityConfigurationChange.getNewConfig() == null) return;
                onConfigurationChanged(currentActivityConfigurationChange.getNewConfig());
            }
        }));
    }

    /**
     * Full teardown and rebuild for the new configuration: clearing layoutParams returns the
     * button to its settings corner, and the window size comes from the configuration's dp sizes
     * converted to pixels.
     */
    void onConfigurationChanged(Configuration newConfig) {
        Activity activity = BelmetorInternalTrackingDelegate.getInstance().getCurrentActivity();

        if (activity == null) return;
        handleActivityPaused();
        layoutParams = null;
        screenWidth = (int) dpToPx(activity.getApplicationContext(), newConfig.screenWidthDp);
        screenHeight = (int) dpToPx(activity.getApplicationContext(), newConfig.screenHeightDp);
        buildLayout(activity, screenWidth, screenHeight);
    }

    /**
     * A fling counts as a downward swipe when horizontal travel is under 90 px and the finger
     * moved down more than 90 px; (100,200) to (130,320) qualifies, (100,200) to (250,320) does
     * not.
     */
    static class SwipeDownListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null || e2 == null) return false;

            return Math.abs(e2.getX() - e1.getX()) < 90 && e2.getY() - e1.getY() > 90;
        }
    }


    /**
     * Inner class so it reads and writes the controller's position fields directly; its
     * setLayoutParams override keeps layoutParams pointing at its own params.
     */
    public class DraggableFab extends RecordingFloatingButton {

        private float lastTouchX;
        private float lastTouchY;
        private long pressTime;
        private boolean isDragging = false;
        private GestureDetector gestureDetector;

        private SnapAnimator snapAnimator;

        public DraggableFab(Activity activity) {
            super(activity);
            gestureDetector = new GestureDetector(activity, new SwipeDownListener());
            snapAnimator = new SnapAnimator();
            // setting the id of the record button
            setId(R.id.instabug_floating_button);
        }

        /**
         * The target is stored first, so with null layoutParams only lastX and lastY change; the
         * right and bottom margins mirror the left and top ones against the window size.
         */
        void moveTo(int newX, int newY) {
            lastX = newX;
            lastY = newY;

            if (layoutParams == null) return;

            layoutParams.leftMargin = lastX;
            layoutParams.rightMargin = screenWidth - lastX;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE && displayWidth > screenWidth) {
                // At density 2.0 this adds 96 px to the right margin.
                layoutParams.rightMargin = (int) (layoutParams.rightMargin + density * 48);
            }
            layoutParams.topMargin = lastY;
            layoutParams.bottomMargin = screenHeight - lastY;


            setLayoutParams(layoutParams);

        }

        /**
         * Chooses the nearer horizontal edge by comparing lastX with half the width, and
         * vertically either minY or maxY, or with a keyboard showing, minY or the visible bottom
         * offset; then animates there.
         */
        private void snapToEdge() {
            int newXPos;
            int newYPos;

            if (lastX >= screenWidth / 2) {
                newXPos = maxX;
            } else {
                newXPos = minX;
            }
            if (keyboardVisible && activityRef != null && activityRef.get() != null) {
                newYPos = getVisibleBottomOffset((Activity) activityRef.get());
                // With the keyboard up, the visible bottom offset is kept when lastY reaches
                // (screenHeight - newYPos)/2; screenHeight 2000 and newYPos 1100 give a threshold
                // of 450.
                if (lastY >= (screenHeight - newYPos) / 2) {
                    // do nothing keep the same y since the keyboard will be gone
                } else {
                    newYPos = minY;
                }
            } else {
                if (lastY >= screenHeight / 2) {
                    newYPos = maxY;
                } else {
                    newYPos = minY;
                }
            }

            if (snapAnimator != null) {
                snapAnimator.startAnimation(newXPos, newYPos);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The gesture detector sees every event first; a recognized downward fling snaps and
            // skips the drag handling.
            boolean swipe = gestureDetector != null && gestureDetector.onTouchEvent(event);
            if (swipe) {
                // Fling gesture detected
                snapToEdge();
            } else {
                float x = event.getRawX();
                float y = event.getRawY();
                final int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    pressTime = System.currentTimeMillis();
                    if (snapAnimator != null) {
                        snapAnimator.stopAnimation();
                    }
                    isDragging = true;
                } else if (action == MotionEvent.ACTION_UP) {
                    // A press released within 200 ms counts as a click and reaches onClick through
                    // performClick; every release then snaps to an edge.
                    if (System.currentTimeMillis() - pressTime < 200) {
                        performClick();
                    }
                    isDragging = false;
                    snapToEdge();
                } else if (action == MotionEvent.ACTION_MOVE) {
                    if (isDragging) {
                        // Raw screen coordinates keep the deltas correct while the view itself
                        // moves.
                        float dx = x - lastTouchX;
                        float dy = y - lastTouchY;
                        onDrag(dx, dy);
                    }
                }
                // Updated after every non-fling event so the next move measures its delta from
                // this one.
                lastTouchX = x;
                lastTouchY = y;
            }

            // Returning true keeps the whole gesture coming to this button.
            return true;
        }

        void onDrag(float dx, float dy) {
            // Moves only while the new y stays beyond 50 px from the top, dragging the mini
            // buttons along, removing them on a diagonal drag and hiding the bubble.
            if (lastY + dy > 50) {
                moveTo((int) (lastX + dx), (int) (lastY + dy));
                updateLayoutParams();
                if (buttonsAdded && isSwipeGesture(dx, dy)) {
                    removeButtons();
                }
                hideBubble();
            }

            // When not dragging, snaps if the button is within 50 px of the right edge and within
            // 250 px of the display's vertical middle.
            if (!isDragging && layoutParams != null &&
                    Math.abs(layoutParams.rightMargin) < 50 &&
                    Math.abs(layoutParams.topMargin -
                            getContext().getResources().getDisplayMetrics().heightPixels / 2) < 250) {
                snapToEdge();
            }
        }

        @Override
        public void setLayoutParams(ViewGroup.LayoutParams params) {
            // Every params object set on this button becomes the controller's layoutParams.
            layoutParams = (FrameLayout.LayoutParams) params;
            super.setLayoutParams(params);
        }

        /**
         * Eases the button toward the target over 400 ms by reposting itself on the main looper
         * until t reaches 1.
         */
        private class SnapAnimator implements Runnable {
            private final Handler handler = new Handler(Looper.getMainLooper());
            private float targetX, targetY;
            private long startTime;

            private void startAnimation(float targetX, float targetY) {
                this.targetX = targetX;
                this.targetY = targetY;
                this.startTime = System.currentTimeMillis();
                handler.post(this);
            }

            private void stopAnimation() {
                handler.removeCallbacks(this);
            }

            @Override
            public void run() {
                // Once the button is detached, the run stops reposting and the animation ends.
                if (getParent() != null) {
                    float elapsed = System.currentTimeMillis() - startTime;
                    float animationDuration = 400; // 400ms for the animation
                    float t = Math.min(1, elapsed / animationDuration);

                    // Each frame covers a fraction t of the distance still left from lastX and
                    // lastY, which moveTo has just updated, so the motion slows down; at t = 1 the
                    // button lands on the target. With 300 px left at t = 0.25, the button moves
                    // 75 px.
                    float dx = (targetX - lastX) * t;
                    float dy = (targetY - lastY) * t;

                    moveTo((int) (lastX + dx), (int) (lastY + dy));

                    if (t < 1) {
                        handler.post(this);
                    }
                }
            }
        }
    }

}
