package ai.belmetor.library.util.threading;

import ai.belmetor.library.apichecker.ReturnableRunnable;
import ai.belmetor.library.util.BelmetorSDKLogger;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * A queued executor whose tasks can return a value to a waiting caller.
 */
public class ReturnableSingleThreadExecutor extends QueuedExecutor implements TaskExecutor {

    public ReturnableSingleThreadExecutor(String identifier) {
        super(identifier);
    }

    @Override
    public <T> T executeAndGet(final ReturnableRunnable<T> runnable) {
        // A task of this executor waiting on another one would never be released: run it in place.
        if (isOnExecutorThread()) {
            return runnable.run();
        }
        FutureTask<T> task = new FutureTask<>(new Callable<T>() {
            @Override
            public T call() {
                return runnable.run();
            }
        });
        execute(task);
        try {
            return task.get();
        } catch (ExecutionException e) {
            BelmetorSDKLogger.e("BELMETOR-Core", "Task of " + getIdentifier() + " failed", e.getCause());
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }
}
