/*
 * Adapts a StateFlow so that each collection wraps the downstream collector in a
 * NetworkStateMapper, which receives every upstream value first. It passes through the suspended
 * marker and otherwise returns Unit.
 */
package app.events2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.StateFlow;

public final class FlowWrapperC implements Flow {
    public final Flow upstream;

    public FlowWrapperC(StateFlow stateFlow) {
        this.upstream = stateFlow;
    }

    @Override
    public final Object collect(FlowCollector collector, Continuation continuation) {
        Object a = this.upstream.collect(new NetworkStateMapper(collector), continuation);
        return a == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? a : Unit.INSTANCE;
    }
}
