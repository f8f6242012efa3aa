package ai.belmetor.library.registry;

/**
 * A set of listeners.
 */
public interface Registry<T> {
    Iterable<T> getListeners();

    boolean register(T listener);

    boolean unregister(T listener);
}
