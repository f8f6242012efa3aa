package ai.belmetor.library.util.threading;

import ai.belmetor.library.apichecker.ReturnableRunnable;

import java.util.concurrent.Executor;

/**
 * An executor that can also run a task and hand its result back to the caller.
 */
public interface TaskExecutor extends Executor {

    /**
     * Blocks the caller until the task ran; null when it failed or the wait was interrupted.
     */
    <T> T executeAndGet(ReturnableRunnable<T> runnable);
}
