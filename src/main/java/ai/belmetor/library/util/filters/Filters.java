/*
 * Wraps one value so that chained Filter steps can each replace it. The chain ends with an action,
 * a mapping function or a plain get. apply changes this wrapper in place and returns the same
 * instance.
 */
package ai.belmetor.library.util.filters;

import ai.belmetor.library.util.filters.actions.FilterAction;
import ai.belmetor.library.util.filters.actions.FilterFunction;

public class Filters<T> {
    private T t;

    private Filters(T t) {
        this.t = t;
    }

    public static <T> Filters<T> applyOn(T t) {
        return new Filters<>(t);
    }

    public Filters<T> apply(Filter<T> filter) {
        t = filter.apply(t);
        return this;
    }

    public void thenDo(FilterAction filterAction) {
        filterAction.apply(t);
    }

    public <N> N thenDoReturn(FilterFunction<T, N> filterFunction) {
        return filterFunction.apply(t);
    }

    public T thenGet() {
        return t;
    }
}
