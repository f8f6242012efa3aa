package app.events2;

import android.content.Context;

import kotlin.Lazy;

public final class LazyHolder {
    public final Lazy lazyValue;

    public LazyHolder(Context ctx) {
        // lazyValue is built from a ModuleInitializer given this holder and the context.
        this.lazyValue = zl.o.a(new ModuleInitializer(this, ctx));
    }
}
