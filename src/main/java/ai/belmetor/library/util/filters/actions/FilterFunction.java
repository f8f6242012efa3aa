package ai.belmetor.library.util.filters.actions;

/**
 * The end of a {@link ai.belmetor.library.util.filters.Filters} chain that maps the value to a result.
 */
public interface FilterFunction<T, N> {
    N apply(T t);
}
