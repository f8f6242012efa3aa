/*
 * Holds one lazily built set of shared executors plus a map of named ones, and the static post and
 * submit methods fetch the singleton and hand the task to the fitting executor. Named executors
 * are built under the map's lock on first request. They are handed out again until removeExecutor
 * drops them, after which the same name yields a new one.
 */
package ai.belmetor.library.util.threading;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's thread pools: an IO pool, a background pool, the main thread, a scheduler, an executor
 * that keeps the order of tasks sharing a key, and named single-thread executors.
 */
public class PoolProvider {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Twice the processor count, never below 2: 4 processors give 8 IO threads, 1 gives 2.
     */
    private static final int IO_POOL_SIZE = Math.max(2, CPU_COUNT * 2);
    private static final long KEEP_ALIVE_SECONDS = 10L;

    /**
     * volatile so a thread reading it in getInstance without the lock sees a fully built instance.
     */
    private static volatile PoolProvider instance;

    /**
     * Named executors, created on first request and shared by every caller of the same name.
     */
    private static final Map<String, Object> namedExecutors = new HashMap<>();

    private final ThreadPoolExecutor ioExecutor;
    private final ThreadPoolExecutor backgroundExecutor;
    private final Executor mainExecutor;
    private final ScheduledExecutorService scheduledExecutor;
    private final OrderedExecutorService orderedExecutor;

    private PoolProvider() {
        // With an unbounded queue a pool never grows past its core size, so core and maximum are
        // equal and tasks beyond the busy threads wait in the queue.
        ioExecutor = new ThreadPoolExecutor(IO_POOL_SIZE, IO_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new PriorityThreadFactory("core-io-executor", Process.THREAD_PRIORITY_BACKGROUND));
        // Lets even core threads end after 10 idle seconds, so an idle SDK holds no IO threads.
        ioExecutor.allowCoreThreadTimeOut(true);
        backgroundExecutor = new ThreadPoolExecutor(CPU_COUNT, CPU_COUNT, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new PriorityThreadFactory("core-background-executor", Process.THREAD_PRIORITY_BACKGROUND));
        backgroundExecutor.allowCoreThreadTimeOut(true);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Posts through a main-looper Handler, so a task is queued even when posted from the main
        // thread and runs after the current message.
        mainExecutor = new Executor() {
            @Override
            public void execute(Runnable command) {
                mainHandler.post(command);
            }
        };
        // One thread serves every delayed task, so a slow one holds back those due after it; its
        // core thread is not set to time out.
        scheduledExecutor = new ScheduledThreadPoolExecutor(1,
                new PriorityThreadFactory("core-scheduled-executor", Process.THREAD_PRIORITY_BACKGROUND));
        orderedExecutor = new KeyOrderedExecutor(ioExecutor);
    }

    public static PoolProvider getInstance() {
        // Double-checked locking: the lock is taken only while no instance exists, and the second
        // check stops two racing threads from each building one.
        if (instance == null) {
            synchronized (PoolProvider.class) {
                if (instance == null) {
                    instance = new PoolProvider();
                }
            }
        }
        return instance;
    }

    public ThreadPoolExecutor getIoExecutor() {
        return ioExecutor;
    }

    public Executor getBackgroundExecutor() {
        return backgroundExecutor;
    }

    public Executor getMainExecutor() {
        return mainExecutor;
    }

    /**
     * Same executor as getMainExecutor.
     */
    public Executor getMainThreadExecutor() {
        return mainExecutor;
    }

    public ScheduledExecutorService getScheduledExecutor() {
        return scheduledExecutor;
    }

    public OrderedExecutorService getOrderedExecutor() {
        return orderedExecutor;
    }

    public static void postIOTask(Runnable runnable) {
        // Unlike postIOTaskWithCheck, a throwable the task lets escape is not caught here and
        // reaches the pool thread.
        getInstance().ioExecutor.execute(runnable);
    }

    /**
     * Runs the task on the IO pool; a throwable it lets escape is logged (and an OOM reported) there.
     */
    public static void postIOTaskWithCheck(final Runnable runnable) {
        postIOTask(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Throwable t) {
                    DefensiveLogKt.defensiveLog(t);
                    // An OutOfMemoryError is both logged and reported; any other throwable is only
                    // logged.
                    if (t instanceof OutOfMemoryError) {
                        DefensiveLogKt.reportOOM((OutOfMemoryError) t);
                    }
                }
            }
        });
    }

    public static void postMainThreadTask(Runnable runnable) {
        getInstance().mainExecutor.execute(runnable);
    }

    public static void postDelayedTask(Runnable runnable, long delayMillis) {
        // The returned ScheduledFuture is dropped, so the task cannot be cancelled through this
        // call.
        getInstance().scheduledExecutor.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
    }

    public static void postOrderedIOTask(String key, Runnable runnable) {
        getInstance().orderedExecutor.execute(key, runnable);
    }

    public static <T> Future<T> submitIOTask(Callable<T> callable) {
        // A throwable from the callable is kept in the future and surfaces from its get.
        return getInstance().ioExecutor.submit(callable);
    }

    /**
     * Called on the main thread, the task runs at once, so a caller waiting on the future is not
     * blocked by its own task.
     */
    public static <T> Future<T> submitMainThreadTask(Callable<T> callable) {
        FutureTask<T> task = new FutureTask<>(callable);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Running in place leaves the future already done when it is returned.
            task.run();
        } else {
            postMainThreadTask(task);
        }
        return task;
    }

    public static <T> Future<T> submitOrderedIOTask(String key, Callable<T> callable) {
        return getInstance().orderedExecutor.submit(key, callable);
    }

    public static Executor getSingleThreadExecutor(String identifier) {
        synchronized (namedExecutors) {
            Object executor = namedExecutors.get(identifier);
            // A name held by an executor that is not a QueuedExecutor gets a new one here. A
            // ReturnableSingleThreadExecutor passes, as it extends QueuedExecutor, so asking for
            // "shared-pref-executor" here returns the shared-pref executor itself.
            if (!(executor instanceof QueuedExecutor)) {
                executor = new QueuedExecutor(identifier);
                namedExecutors.put(identifier, executor);
            }
            return (Executor) executor;
        }
    }

    /**
     * An executor that runs the tasks given to it in order, on the shared ordered executor under the
     * key; it is shared until released.
     */
    public static ExecutorService getNetworkingSingleThreadExecutorService(String key) {
        // The prefix keeps these names apart from the other named executors: key "x" is stored as
        // "network-x".
        String name = "network-" + key;
        synchronized (namedExecutors) {
            Object executor = namedExecutors.get(name);
            if (!(executor instanceof KeyedExecutorService)) {
                executor = new KeyedExecutorService(name, getInstance().orderedExecutor);
                namedExecutors.put(name, executor);
            }
            return (ExecutorService) executor;
        }
    }

    public static ReturnableSingleThreadExecutor getSharedPrefExecutor() {
        return getReturnableExecutor("shared-pref-executor");
    }

    public static TaskExecutor getDiagnosticsDatabaseExecutor() {
        return getReturnableExecutor("diagnostics-db-executor");
    }

    public static TaskExecutor getSurveysDBExecutor() {
        return getReturnableExecutor("surveys-db-executor");
    }

    public static SingleThreadPoolExecutor getFeaturesFlagsCheckerExecutor() {
        synchronized (namedExecutors) {
            Object executor = namedExecutors.get("features-flags-checker-executor");
            // Unlike the queued executors, this raw one-thread pool is handed out as is.
            if (!(executor instanceof SingleThreadPoolExecutor)) {
                executor = new SingleThreadPoolExecutor("features-flags-checker-executor");
                namedExecutors.put("features-flags-checker-executor", executor);
            }
            return (SingleThreadPoolExecutor) executor;
        }
    }

    public static Executor getSyncExecutor() {
        // Shares its map entry with any getSingleThreadExecutor("sync-executor") caller.
        return getSingleThreadExecutor("sync-executor");
    }

    private static ReturnableSingleThreadExecutor getReturnableExecutor(String identifier) {
        synchronized (namedExecutors) {
            Object executor = namedExecutors.get(identifier);
            // A plain QueuedExecutor under the same name fails this check and is replaced by a
            // returnable one; earlier holders keep the old instance.
            if (!(executor instanceof ReturnableSingleThreadExecutor)) {
                executor = new ReturnableSingleThreadExecutor(identifier);
                namedExecutors.put(identifier, executor);
            }
            return (ReturnableSingleThreadExecutor) executor;
        }
    }

    /**
     * Compares by identity and drops every name mapped to that instance. The executor only leaves
     * the map, and the next request for its name builds a fresh one.
     */
    static void removeExecutor(Object executor) {
        synchronized (namedExecutors) {
            Iterator<Object> executors = namedExecutors.values().iterator();
            while (executors.hasNext()) {
                if (executors.next() == executor) {
                    executors.remove();
                }
            }
        }
    }
}
