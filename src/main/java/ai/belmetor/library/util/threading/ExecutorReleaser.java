package ai.belmetor.library.util.threading;

/**
 * Lets go of an executor that the pool provider handed out, so the next caller gets a fresh one.
 */
public final class ExecutorReleaser {

    private ExecutorReleaser() {
    }

    public static void release(AutoCloseable executor) {
        PoolProvider.removeExecutor(executor);
    }
}
