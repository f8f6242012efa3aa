/*
 * Wraps a window's Window.Callback so that each callback goes straight to the wrapped delegate,
 * passing its arguments and returning its result unchanged. The one addition is in touch dispatch:
 * after the delegate handles a touch, the same event is also given to TouchEventHandler. That hook
 * runs whether the delegate returned normally or threw, and any error from the hook is swallowed,
 * so the delegate's outcome is never changed by it. A delegate error is rethrown exactly as
 * thrown, after the hook has run. getDelegate exposes the wrapped callback.
 */
package ai.belmetor.library.tracking;

import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

public class WindowCallbackWrapper implements Window.Callback {

    /**
     * Set once by the package-private constructor and called without null checks.
     */
    private final Window.Callback delegate;

    public Window.Callback getDelegate() {
        return delegate;
    }

    WindowCallbackWrapper(Window.Callback delegate) {
        this.delegate = delegate;
    }

    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return delegate.dispatchGenericMotionEvent(event);
    }

    /**
     * Key, trackball, generic motion and accessibility events are not tracked; only touches reach
     * the handler.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        return delegate.dispatchKeyEvent(event);
    }

    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return delegate.dispatchKeyShortcutEvent(event);
    }

    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return delegate.dispatchPopulateAccessibilityEvent(event);
    }

    // The touch is handled even if the delegate throws; the error is rethrown afterwards
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Throwable exception = null;
        // Stays false if the delegate throws, but it is never returned in that case because the
        // rethrow comes first.
        boolean value = false;
        try {
            value = delegate.dispatchTouchEvent(ev);
        } catch (Throwable e) {
            exception = e;
        } finally {
            try {
                // Handler failures are ignored so that tracking cannot break touch dispatch or
                // hide the delegate's own error.
                TouchEventHandler.handleTouchEvent(ev);
            } catch (Throwable ignored) {
            }
        }
        // Checked throwables are rethrown too, without wrapping, through sneakyThrow.
        if (exception != null) rethrowUnchecked(exception);
        return value;
    }

    public boolean dispatchTrackballEvent(MotionEvent event) {
        return delegate.dispatchTrackballEvent(event);
    }

    public void onActionModeFinished(ActionMode mode) {
        delegate.onActionModeFinished(mode);
    }

    public void onActionModeStarted(ActionMode mode) {
        delegate.onActionModeStarted(mode);
    }

    public void onAttachedToWindow() {
        delegate.onAttachedToWindow();
    }

    public void onContentChanged() {
        delegate.onContentChanged();
    }

    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return delegate.onCreatePanelMenu(featureId, menu);
    }

    public View onCreatePanelView(int featureId) {
        return delegate.onCreatePanelView(featureId);
    }

    public void onDetachedFromWindow() {
        delegate.onDetachedFromWindow();
    }

    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return delegate.onMenuItemSelected(featureId, item);
    }

    public boolean onMenuOpened(int featureId, Menu menu) {
        return delegate.onMenuOpened(featureId, menu);
    }

    public void onPanelClosed(int featureId, Menu menu) {
        delegate.onPanelClosed(featureId, menu);
    }

    public boolean onPreparePanel(int featureId, View v, Menu menu) {
        return delegate.onPreparePanel(featureId, v, menu);
    }

    public boolean onSearchRequested() {
        return delegate.onSearchRequested();
    }

    public boolean onSearchRequested(SearchEvent searchEvent) {
        return delegate.onSearchRequested(searchEvent);
    }

    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        delegate.onWindowAttributesChanged(attrs);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        delegate.onWindowFocusChanged(hasFocus);
    }

    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return delegate.onWindowStartingActionMode(callback);
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        return delegate.onWindowStartingActionMode(callback, type);
    }

    /**
     * The return value of sneakyThrow is never used, because that method always throws.
     */
    private void rethrowUnchecked(Throwable t) {
        sneakyThrow(t);
    }

    // Throws any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The cast to T is erased at run time, so no ClassCastException occurs; the compiler
        // treats T as unchecked at the call site, which lets a checked throwable pass without a
        // throws clause.
        throw (T) t;
    }
}
