/*
 * Builds the threads of the SDK's pools, numbering each name from 1 upward, e.g.
 * "core-io-executor-1", then "core-io-executor-2".
 */
package ai.belmetor.library.util.threading;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names its threads after the given name and runs them at the given Android thread priority.
 */
public class PriorityThreadFactory implements ThreadFactory {

    private final String threadName;
    private final int threadPriority;
    /**
     * Atomic because a pool may ask for threads from several callers at once, and no two threads
     * may get the same number.
     */
    private final AtomicInteger count = new AtomicInteger(1);

    public PriorityThreadFactory(String threadName, int threadPriority) {
        this.threadName = threadName;
        this.threadPriority = threadPriority;
    }

    @Override
    public Thread newThread(final Runnable runnable) {
        Runnable prioritized = new Runnable() {
            @Override
            public void run() {
                // Set inside the new thread because Process.setThreadPriority with one argument
                // applies to the calling thread.
                Process.setThreadPriority(threadPriority);
                runnable.run();
            }
        };
        return new Thread(prioritized, threadName + "-" + count.getAndIncrement());
    }
}
