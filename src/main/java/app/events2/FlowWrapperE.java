/*
 * Adapts a StateFlow so that each collection routes values through a PayloadMapper wrapped around
 * the downstream collector. The suspended marker is returned as is; a completed collect returns
 * Unit.
 */
package app.events2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.StateFlow;

public final class FlowWrapperE implements Flow {
    public final Flow upstream;

    public FlowWrapperE(StateFlow stateFlow) {
        this.upstream = stateFlow;
    }

    @Override
    public final Object collect(FlowCollector collector, Continuation continuation) {
        Object a = this.upstream.collect(new PayloadMapper(collector), continuation);
        return a == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? a : Unit.INSTANCE;
    }
}
