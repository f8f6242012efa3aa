/*
 * Lazily computes the ComposeAvailabilityCheck result. Racing threads may each compute it, but
 * only the first result is kept.
 */
package session.replay;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

public abstract class LazyInstances {
    public static final Lazy lazyInstance = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, ComposeAvailabilityCheck.INSTANCE);
}
