/*
 * Flow that, on each collect, subscribes to an upstream shared flow through a SamplingFilter built
 * from the downstream collector and a ForegroundEventCollector. It returns the coroutine suspended
 * marker when the upstream suspends and Unit otherwise, which is the convention for calling
 * suspend functions from Java.
 */
package app.events2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableSharedFlow;

public final class FilterFlow implements Flow {
    public final Flow upstream;
    public final ForegroundEventCollector stream;

    public FilterFlow(MutableSharedFlow upstream, ForegroundEventCollector couldBePredicate) {
        this.upstream = upstream;
        this.stream = couldBePredicate;
    }

    @Override
    public final Object collect(FlowCollector collector, Continuation continuation) {
        Object result = this.upstream.collect(new SamplingFilter(collector, this.stream), continuation);
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }
}
