/*
 * Holds three lazy values, each computed once, on first access, by its own singleton initializer.
 */
package session.replay;

import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class LazyServices {
    public static final Lazy firstLazy = LazyKt.lazy(ServicesInitializer.INSTANCE);

    public static final Lazy secondLazy = LazyKt.lazy(HeadFieldAccessor.INSTANCE);

    public static final Lazy thirdLazy = LazyKt.lazy(ChildFieldLookup.INSTANCE);
}
