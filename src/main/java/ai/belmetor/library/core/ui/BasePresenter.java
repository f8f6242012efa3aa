package ai.belmetor.library.core.ui;

import java.lang.ref.WeakReference;

/**
 * Holds its view weakly, so a presenter that outlives its screen does not keep it alive.
 */
public class BasePresenter<V> {

    protected WeakReference<V> view;

    public BasePresenter(V view) {
        this.view = new WeakReference<>(view);
    }
}
