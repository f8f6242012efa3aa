/*
 * Holds a value computed once, on first access, by Sha256Digest.INSTANCE, with synchronized
 * initialization.
 */
package session.replay;

import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class LazyDefaults {
    public static final Lazy lazyDefaults = LazyKt.lazy(Sha256Digest.INSTANCE);
}
