package ai.belmetor.library;

import ai.belmetor.library.util.threading.PoolProvider;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Shows the SDK's own screens (surveys, announcements, welcome message, proactive dialog) one at a
 * time: requests wait in order while one is about to run or the SDK's UI is in front, and the next
 * runs once it is left.
 */
public class PresentationManager {

    private static PresentationManager instance;

    private boolean inInstabugContext;
    private boolean posted;
    private final Queue<Runnable> pending = new ArrayDeque<>();

    public static synchronized PresentationManager getInstance() {
        if (instance == null) {
            instance = new PresentationManager();
        }
        return instance;
    }

    private PresentationManager() {
    }

    /**
     * Queues the task behind the waiting ones; it runs on the main thread once no task is posted
     * and the SDK's UI is not in front.
     */
    public void show(Runnable task) {
        synchronized (this) {
            pending.add(task);
        }
        runNext();
    }

    public void setInInstabugContext(boolean inInstabugContext) {
        synchronized (this) {
            this.inInstabugContext = inInstabugContext;
        }
        runNext();
    }

    /**
     * A task that shows nothing leaves the context unset, so the next waiting one runs after it.
     */
    private void runNext() {
        Runnable next;
        synchronized (this) {
            if (inInstabugContext || posted || (next = pending.poll()) == null) {
                return;
            }
            posted = true;
        }
        PoolProvider.postMainThreadTask(() -> {
            next.run();
            synchronized (this) {
                posted = false;
            }
            runNext();
        });
    }
}
