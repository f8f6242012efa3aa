package ai.belmetor.library.util.threading;

import android.os.Process;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A pool of one background thread, named after the identifier; the thread ends when idle.
 */
public class SingleThreadPoolExecutor extends ThreadPoolExecutor {

    private static final long KEEP_ALIVE_SECONDS = 10L;

    public SingleThreadPoolExecutor(String identifier) {
        super(1, 1, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new PriorityThreadFactory(identifier, Process.THREAD_PRIORITY_BACKGROUND));
        allowCoreThreadTimeOut(true);
    }
}
