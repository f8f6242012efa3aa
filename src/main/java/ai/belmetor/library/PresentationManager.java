package ai.belmetor.library;

import ai.belmetor.library.util.threading.PoolProvider;

/**
 * Shows the SDK's own screens (surveys, announcements, welcome message, proactive dialog) one at a
 * time: while the SDK's UI is in front, the latest request waits and runs once it is left.
 */
public class PresentationManager {

    private static PresentationManager instance;

    private boolean inInstabugContext;
    private Runnable pending;

    public static synchronized PresentationManager getInstance() {
        if (instance == null) {
            instance = new PresentationManager();
        }
        return instance;
    }

    private PresentationManager() {
    }

    /**
     * Runs the task on the main thread, or keeps it (replacing an earlier waiting one) while the
     * SDK's UI is in front.
     */
    public void show(Runnable task) {
        synchronized (this) {
            if (inInstabugContext) {
                pending = task;
                return;
            }
        }
        PoolProvider.postMainThreadTask(task);
    }

    public void setInInstabugContext(boolean inInstabugContext) {
        Runnable next = null;
        synchronized (this) {
            this.inInstabugContext = inInstabugContext;
            if (!inInstabugContext) {
                next = pending;
                pending = null;
            }
        }
        if (next != null) {
            PoolProvider.postMainThreadTask(next);
        }
    }
}
