package ai.belmetor.library.apichecker;

/**
 * A task that returns a value.
 */
public interface ReturnableRunnable<T> {
    T run();
}
