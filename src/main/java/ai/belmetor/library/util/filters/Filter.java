package ai.belmetor.library.util.filters;

/**
 * One step of a {@link Filters} chain: takes the held value and returns the one that replaces it.
 */
public interface Filter<T> {
    T apply(T t);
}
