/*
 * Defers building a class-keyed NsdPlugin map until lazyValue is first read; Kotlin's default lazy
 * runs the ModuleInitializer at most once.
 */
package app.events2;

import android.content.Context;

import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class LazyHolder {
    public final Lazy<Map<Class<?>, ? extends NsdPlugin>> lazyValue;

    public LazyHolder(Context ctx) {
        this.lazyValue = LazyKt.lazy(new ModuleInitializer(this, ctx));
    }
}
