/*
 * Holds one features-update listener behind a private lock, so a listener set on one thread is
 * seen by getters on other threads.
 */
package ai.belmetor.library.internal.crossplatform;

public final class FeaturesUpdateHolder implements FeaturesUpdateProvider {

    private final Object lock = new Object();

    /**
     * Null until setListener is called, and it can be set back to null.
     */
    private OnFeaturesUpdatedListener listener;

    @Override
    public OnFeaturesUpdatedListener getListener() {
        synchronized (lock) {
            return listener;
        }
    }

    @Override
    public void setListener(final OnFeaturesUpdatedListener newListener) {
        synchronized (lock) {
            listener = newListener;
        }
    }
}
