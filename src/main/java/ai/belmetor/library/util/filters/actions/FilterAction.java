package ai.belmetor.library.util.filters.actions;

/**
 * The end of a {@link ai.belmetor.library.util.filters.Filters} chain that only consumes the value.
 */
public interface FilterAction<T> {
    void apply(T t);
}
