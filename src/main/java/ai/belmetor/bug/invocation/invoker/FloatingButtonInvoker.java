/*
 * Shows a draggable round button over the current activity and, when it is tapped, removes the
 * button and asks the invocation manager to start an invocation. activate, deactivate and refresh
 * post their work to the main thread. placeButton builds a ContainerLayout holding a
 * FloatingButton and adds it to the decor view; removeContainer detaches it again. The inner
 * FloatingButton writes the shared posX, posY and layoutParams through setPosition, and its
 * snapping animator reads them back. Because layoutParams outlives a removal, the next placement
 * rescales the old position to the new screen size instead of using the default. isActive looks up
 * the container by id in the current window on the main thread.
 */
package ai.belmetor.bug.invocation.invoker;

import ai.belmetor.bug.R;
import ai.belmetor.bug.invocation.InvocationListener;
import ai.belmetor.bug.invocation.InvocationManager;
import ai.belmetor.library.BelmetorState;
import ai.belmetor.library.BelmetorStateProvider;
import ai.belmetor.library._InstabugActivity;
import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.invocation.util.BelmetorFloatingButtonEdge;
import ai.belmetor.library.tracking.BelmetorInternalTrackingDelegate;
import ai.belmetor.library.util.LocaleUtils;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.threading.PoolProvider;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

public class FloatingButtonInvoker implements GestureInvoker<Void>, View.OnClickListener {
    /**
     * Weak reference to the ContainerLayout added to the decor view, cast on read; removeContainer
     * sets it to null once the container has been detached from its parent.
     */
    private WeakReference containerRef;
    private WeakReference buttonRef;
    /**
     * Margins currently applied to the button; FloatingButton.setLayoutParams stores any params
     * set on the button here. When it is null, the next placement uses the configured default edge
     * and margin.
     */
    private FrameLayout.LayoutParams layoutParams;

    /**
     * Button position in pixels, kept as left and top margins by setPosition and read by
     * snapToEdge and the animator.
     */
    int posX;
    int posY = 0;
    private int screenWidth;
    private int screenHeight = 0;
    /**
     * Full display size from getRealMetrics, which can exceed screenWidth when a navigation bar
     * takes space; setPosition uses the difference in landscape.
     */
    int realWidth = 0;
    int realHeight = 0;
    int orientation = 0;
    float density;
    /**
     * Button side in pixels, 56 dp; for example, density 2.75 gives 154.
     */
    private int buttonSize;

    private InvocationListener callback;

    public void acknowledge(Void parameter) {
    }

    private Callable<Boolean> visibilityCallable() {
        // A static method reference, so the same check can run inline or be submitted to the main
        // thread.
        return FloatingButtonInvoker::isContainerAttached;
    }

    @Override
    public void activate() {
        final Activity activity = BelmetorInternalTrackingDelegate.getInstance().getCurrentRealActivity();

        // Skips the SDK's own _InstabugActivity and any activity whose class name contains
        // "PlayCoreDialogWrapperActivity"; the placement is posted because it creates and attaches
        // views.
        if (activity != null &&
                !(activity instanceof _InstabugActivity) &&
                !activity.getClass().getName().contains("PlayCoreDialogWrapperActivity")) {
            PoolProvider.postMainThreadTask(new Runnable() {
                @Override
                public void run() {
                    placeButton(activity);
                }
            });
        }
    }


    @Override
    public void deactivate() {
        PoolProvider.postMainThreadTask(new Runnable() {
            @Override
            public void run() {
                removeContainer();
            }
        });
    }

    @Override
    public boolean isActive() {
        try {
            // View lookups need the main thread: it is called directly there, and any other thread
            // blocks on get until the main thread has run it.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                return visibilityCallable().call();
            } else {
                //noinspection unchecked
                return (Boolean) PoolProvider.submitMainThreadTask(visibilityCallable()).get();
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag; every failure is reported as not active.
            Thread.currentThread().interrupt();
            BelmetorSDKLogger.e("BELMETOR-Core", "InterruptedException happened while checking floating button visibility", e);
            return false;
        } catch (Exception e) {
            BelmetorSDKLogger.e("BELMETOR-Core", "Error happened while checking floating button visibility", e);
            return false;
        }
    }

    private void placeButton(final Activity activity) {
        // Removes any earlier container first, so repeated activation does not stack buttons.
        removeContainer();
        ContainerLayout parent = new ContainerLayout(activity);
        orientation = activity.getResources().getConfiguration().orientation;
        parent.setId(R.id.instabug_fab_container);

        density = activity.getResources().getDisplayMetrics().density;

        final DisplayMetrics displayMetrics = new DisplayMetrics();
        int oldScreenWidth = screenWidth; //for calculating new posX based on the new screenWidth
        int oldScreenHeight = screenHeight; //for calculating new posY based on the new screenHeight
        screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;

        // getRealMetrics includes system bar areas, unlike getDisplayMetrics above.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        realHeight = displayMetrics.heightPixels;
        realWidth = displayMetrics.widthPixels;

        buttonSize = (int) (56 * density);

        FloatingButton fab = new FloatingButton(activity);
        ShapeDrawable circle1 = new ShapeDrawable(new OvalShape());
        ShapeDrawable circle2 = new ShapeDrawable(new OvalShape());
        circle1.getPaint().setColor(InstabugCore.getPrimaryColor());
        circle2.getPaint().setColor(InstabugCore.getPrimaryColor());

        // Two ovals of the primary color, the second inset by 2 px on each side.
        LayerDrawable ld = new LayerDrawable(new Drawable[]{circle1,
                circle2});
        ld.setLayerInset(0, 0, 0, 0, 0);
        ld.setLayerInset(1, 2, 2, 2, 2);

        fab.setBackgroundDrawable(ld);

        Drawable buttonIcon = activity.getResources().getDrawable(R.drawable.ibg_core_ic_floating_btn);
        assert buttonIcon != null;
        fab.setImageDrawable(buttonIcon);
        fab.setScaleType(ImageView.ScaleType.CENTER);
        String contentDescription = getLocalizedString(activity, R.string.floating_button_invoker_content_description);
        fab.setContentDescription(contentDescription);

        // First placement: with LEFT, gravity is top-left and x = -10 puts the button 10 px past
        // the left edge; otherwise gravity is top-right and x = screenWidth + 10 gives rightMargin
        // -10. The params must be set before setPosition, which only updates margins when
        // layoutParams is non-null.
        if (layoutParams == null) {
            if (InvocationManager.getInstance().getInvocationSettings().getFloatingButtonConfig().edge == BelmetorFloatingButtonEdge.LEFT) {
                layoutParams = new FrameLayout.LayoutParams(buttonSize, buttonSize, Gravity.TOP | Gravity.LEFT);
                fab.setLayoutParams(layoutParams);
                fab.setPosition(-10, InvocationManager.getInstance().getInvocationSettings().getFloatingButtonConfig().margin);
            } else {
                layoutParams = new FrameLayout.LayoutParams(buttonSize, buttonSize, Gravity.TOP | Gravity.RIGHT);
                fab.setLayoutParams(layoutParams);
                fab.setPosition(screenWidth + 10, InvocationManager.getInstance().getInvocationSettings().getFloatingButtonConfig().margin);
            }
        } else {
            // Keeps the same relative spot after a size change: posX 1000 on width 1080, moving to
            // width 2340, gives 1000 * 2340 / 1080 ≈ 2166.7, rounded to 2167.
            float newPosX = (posX * screenWidth) / (float) oldScreenWidth; // new posX based on the new screenWidth
            float newPosY = (posY * screenHeight) / (float) oldScreenHeight; // new posY based on the new screenHeight

            this.posX = Math.round(newPosX);
            this.posY = Math.round(newPosY);
            layoutParams.leftMargin = posX;
            layoutParams.rightMargin = screenWidth - posX;
            layoutParams.topMargin = posY;
            layoutParams.bottomMargin = screenHeight - posY;
            fab.setLayoutParams(layoutParams);
            // The snap animation is posted to the main looper and only moves the button while it
            // has a parent, so it runs after the view is attached below.
            fab.snapToEdge();
        }

        fab.setOnClickListener(this);
        fab.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        parent.addView(fab);

        ((FrameLayout) activity.getWindow().getDecorView()).addView(parent,
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                ));
        // Weak references keep the invoker from holding an activity's views after that activity is
        // gone.
        containerRef = new WeakReference(parent);
        buttonRef = new WeakReference(fab);
    }

    private String getLocalizedString(Context context, int string) {
        return LocaleUtils.getLocaleStringResource(InstabugCore.getLocale(context), string, context);
    }

    /**
     * Bounds come from the last raw touch coordinates, not the layout position. An empty Rect
     * means no button, or a coordinate still 0. Example: lastX 900, lastY 400 and a 154 px button
     * give (900, 400, 1054, 554).
     */
    public Rect getButtonBounds() {

        if (buttonRef == null) {
            return new Rect();
        }
        FloatingButton fab = (FloatingButton) buttonRef.get();
        if (fab == null || fab.lastX == 0 || fab.lastY == 0) {
            return new Rect();
        }

        float x2 = fab.lastX + fab.getWidth();
        float y2 = fab.lastY + fab.getHeight();
        return new Rect((int) fab.lastX, (int) fab.lastY, (int) x2, (int) y2);
    }

    public static class FloatingButtonConfig {
        public BelmetorFloatingButtonEdge edge = BelmetorFloatingButtonEdge.RIGHT;
        /**
         * Default top margin in pixels, passed as the y position on first placement.
         */
        public int margin = 250;
    }


    /**
     * Creates a new instance with the given callback
     *
     * @param callback The callback to notify when the floating button is clicked.
     */
    public FloatingButtonInvoker(InvocationListener callback) {
        this.callback = callback;
    }

    /**
     * buttonRef is cleared whenever the container is still reachable. containerRef is cleared only
     * if the container had a ViewGroup parent. layoutParams is kept so that the next placement
     * reuses the position.
     */
    private void removeContainer() {
        if (containerRef != null) {
            ContainerLayout container = (ContainerLayout) containerRef.get();
            if (container != null) {
                container.removeAllViews();
                buttonRef = null;

                if (container.getParent() != null && container.getParent() instanceof ViewGroup) {
                    ((ViewGroup) container.getParent()).removeView(container);
                    containerRef = null;
                }
            }
        }
    }

    private static Boolean isContainerAttached() {
        // Uses getCurrentActivity, while activate places the button on getCurrentRealActivity.
        final Activity activity = BelmetorInternalTrackingDelegate.getInstance().getCurrentActivity();
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                return window.findViewById(R.id.instabug_fab_container) != null;
            }
        }
        return false;
    }

    /**
     * Runs on an IO thread from onClick: it notifies the callback first, then hands this invoker
     * to the manager.
     */
    private void dismissInvocation() {
        callback.onInvocationRequested();
        InvocationManager.getInstance().handleInvocation(this);
    }

    /**
     * Shows the button again from its default position when the SDK is enabled and a session is running,
     * otherwise removes it.
     */
    public void refresh() {
        PoolProvider.postMainThreadTask(new Runnable() {
            @Override
            public void run() {
                // Deactivate and activate each post a task, so the removal and the new placement
                // run in that order after this task. Clearing layoutParams in between makes the
                // new button start from the configured edge.
                if (BelmetorStateProvider.getInstance().getState() == BelmetorState.ENABLED
                        && InstabugCore.getRunningSession() != null) {
                    deactivate();
                    layoutParams = null;
                    activate();
                    return;
                }
                PoolProvider.postMainThreadTask(new Runnable() {
                    @Override
                    public void run() {
                        removeContainer();
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The button is removed on the main thread at once, and the invocation work runs off it.
        removeContainer();
        PoolProvider.postIOTask(new Runnable() {
            @Override
            public void run() {
                dismissInvocation();
            }
        });
    }

    public static class ContainerLayout extends FrameLayout {

        public ContainerLayout(Context context) {
            super(context);
        }
    }

    /**
     * A non-static inner class, so it reads and writes the outer invoker's position, screen size
     * and layoutParams directly.
     */
    public class FloatingButton extends ImageButton {
        private boolean draggable = true;
        private boolean dragging = false;
        // Last raw x-axis value of a touch event on the button
        float lastX;
        // Last raw y-axis value of a touch event on the button
        float lastY;
        // Used to tell a click apart from a drag
        private long lastTouchTime;
        private GestureDetector gestureDetector;
        private PositionAnimator snapper;

        /**
         * Chooses the nearer side by posX against half the width. With RIGHT gravity, x is turned
         * into rightMargin = screenWidth - x. For width 1080 and size 154, posX 300 targets 144,
         * giving rightMargin 936 and a left edge at -10. A top beyond screenHeight - buttonSize is
         * pulled up to screenHeight - 2 * buttonSize.
         */
        private void snapToEdge() {

            if (InvocationManager.getInstance().getInvocationSettings().getFloatingButtonConfig().edge == BelmetorFloatingButtonEdge.LEFT) {
                final float targetX = posX < screenWidth / 2f ? -10 : (screenWidth - buttonSize + 10);
                if (snapper != null) {
                    snapper.animateTo(targetX, posY > screenHeight - buttonSize ? (screenHeight - buttonSize * 2) : posY);
                }
            } else {
                final float targetX = posX < screenWidth / 2f ? buttonSize - 10 : screenWidth + 10;
                if (snapper != null) {
                    snapper.animateTo(targetX, posY > screenHeight - buttonSize ? (screenHeight - buttonSize * 2) : posY);
                }
            }
        }

        /**
         * Both opposite margins are written, so the position holds under either LEFT or RIGHT
         * gravity. In landscape, when the real width exceeds the usable width, 48 dp is added to
         * the right margin, for example 144 px at density 3.
         */
        void setPosition(int x, int y) {
            posX = x;
            posY = y;

            if (layoutParams != null) {
                layoutParams.leftMargin = posX;
                layoutParams.rightMargin = screenWidth - posX;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE && realWidth > screenWidth) {
                    layoutParams.rightMargin += 48 * density;
                }

                layoutParams.topMargin = posY;
                layoutParams.bottomMargin = screenHeight - posY;
                setLayoutParams(layoutParams);
            }
        }

        void dragBy(float x, float y) {
            // Moves are ignored when the new top would be 50 px or less.
            if ((posY + y) > 50) {
                setPosition((int) (posX + x), (int) (posY + y));
            }

            // Check position if FAB is dragged
            if (layoutParams != null && draggable && !dragging &&
                    Math.abs(layoutParams.rightMargin) < 50 &&
                    Math.abs(layoutParams.topMargin - getContext().getResources().getDisplayMetrics().heightPixels / 2) < 250) {
                snapToEdge();
            }

        }

        public FloatingButton(Context context) {
            super(context);
            gestureDetector = new GestureDetector(context, new FlingListener());
            snapper = new PositionAnimator();
            setId(R.id.instabug_floating_button);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // FlingListener only accepts a mostly downward fling, so a fling snaps the button, and
            // any other gesture falls through to the manual tracking below.
            boolean gestureEventHandled = draggable && (gestureDetector != null) && gestureDetector.onTouchEvent(event);

            // If it was a fling by user, we don't need to check the events any further
            if (gestureEventHandled) {
                snapToEdge();
            } else {
                // Raw screen coordinates keep the deltas steady while the button moves under the
                // finger.
                float x = event.getRawX();
                float y = event.getRawY();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouchTime = System.currentTimeMillis();
                        if (snapper != null) {
                            // Stops a running snap, so it does not fight the new drag.
                            snapper.cancelAnimation();
                        }
                        dragging = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        // A press shorter than 200 ms counts as a click, whatever the movement.
                        if ((System.currentTimeMillis() - lastTouchTime) < 200) {
                            performClick();
                        }
                        dragging = false;
                        snapToEdge();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (dragging) {
                            dragBy(x - lastX, y - lastY);
                        }
                        break;
                }
                // Updated on every non-fling event, so each MOVE delta is measured from the
                // previous event.
                lastX = x;
                lastY = y;
            }
            // Every touch is consumed, so nothing below the button receives it.
            return true;
        }

        /**
         * Each frame moves a fraction t of the remaining distance from the current position. t
         * reaches 1 at 400 ms, and frames are reposted until then. Example: posX 300 to target 144
         * at t = 0.5 gives 300 - 156 * 0.5 = 222. The next frame starts from 222, so the motion
         * eases out.
         */
        private class PositionAnimator implements Runnable {
            private Handler handler = new Handler(Looper.getMainLooper());

            private long startTime;

            private float targetX;
            private float targetY;

            private void animateTo(float x, float y) {
                targetX = x;
                targetY = y;
                startTime = System.currentTimeMillis();
                handler.post(this);
            }

            private void cancelAnimation() {
                // Removes every pending post of this runnable from the handler.
                handler.removeCallbacks(this);
            }

            @Override
            public void run() {
                // A detached button stops the animation, because the frame is not reposted.
                if (getParent() != null) {
                    // Animation progress over 400 ms, from 0 to 1
                    float t = Math.min(1, (System.currentTimeMillis() - startTime) / 400f);

                    float x = targetX;
                    float y = targetY;
                    FloatingButton button = FloatingButton.this;
                    FloatingButtonInvoker invoker = button.getOuterInvoker();

                    float t1 = x - invoker.posX;
                    float t2 = y - invoker.posY;

                    int t3 = (int) (invoker.posX + t1 * t);
                    int t4 = (int) (invoker.posY + t2 * t);

                    button.setPosition(t3, t4);
                    if (t < 1) {
                        handler.post(this);
                    }
                }
            }
        }

        final FloatingButtonInvoker getOuterInvoker() {
            return FloatingButtonInvoker.this;
        }


        @Override
        public void setLayoutParams(ViewGroup.LayoutParams params) {
            // Keeps the outer layoutParams field pointing at the params actually applied to the
            // button.
            layoutParams = (FrameLayout.LayoutParams) params;
            super.setLayoutParams(params);
        }
    }

    static class FlingListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            // A null first event is treated as coordinate 0. The fling counts only if horizontal
            // travel is under 90 px and downward travel is over 90 px.
            return Math.abs(e2.getX() - (e1 != null ? e1.getX() : 0)) < 90
                    && (e2.getY() - (e1 != null ? e1.getY() : 0) > 90);

        }

    }
}
