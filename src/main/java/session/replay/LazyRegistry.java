/*
 * Holds two lazy values, computed on first access by RegistryInitializer and
 * ReflectiveClassResolver.
 */
package session.replay;

import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class LazyRegistry {
    public static final Lazy firstLazy = LazyKt.lazy(RegistryInitializer.INSTANCE);

    public static final Lazy secondLazy = LazyKt.lazy(ReflectiveClassResolver.INSTANCE);
}
