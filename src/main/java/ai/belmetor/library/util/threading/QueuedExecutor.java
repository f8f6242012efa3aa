package ai.belmetor.library.util.threading;

import java.util.LinkedList;
import java.util.concurrent.Executor;

/**
 * Runs its runnables one at a time, in the order they came, on a thread of its own. A runnable that
 * throws is logged and the next one still runs.
 */
public class QueuedExecutor implements Executor {

    protected final LinkedList<Runnable> queue = new LinkedList<>();
    private final String identifier;
    private final SingleThreadPoolExecutor worker;
    private Runnable active;
    private volatile Thread runningThread;

    public QueuedExecutor(String identifier) {
        this.identifier = identifier;
        this.worker = new SingleThreadPoolExecutor(identifier);
    }

    public String getIdentifier() {
        return identifier;
    }

    @Override
    public synchronized void execute(final Runnable runnable) {
        if (runnable == null) {
            return;
        }
        queue.offer(new Runnable() {
            @Override
            public void run() {
                runningThread = Thread.currentThread();
                try {
                    runnable.run();
                } catch (Throwable t) {
                    DefensiveLogKt.defensiveLog(t);
                    if (t instanceof OutOfMemoryError) {
                        DefensiveLogKt.reportOOM((OutOfMemoryError) t);
                    }
                } finally {
                    runningThread = null;
                    scheduleNext();
                }
            }
        });
        if (active == null) {
            scheduleNext();
        }
    }

    protected synchronized void scheduleNext() {
        active = queue.poll();
        if (active != null) {
            worker.execute(active);
        }
    }

    /**
     * True when called from inside a runnable of this executor.
     */
    protected boolean isOnExecutorThread() {
        return runningThread == Thread.currentThread();
    }
}
