/*
 * Flow of SessionState built on a shared flow. Each collect subscribes upstream and passes values
 * through an EventApiActivityCollector that holds both the downstream collector and the
 * EventPipeline2. It returns the suspended marker, or Unit once the upstream collect completes.
 */
package app.events2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableSharedFlow;

public final class TransformFlow implements Flow<SessionState> {
    public final Flow stream;
    public final EventPipeline2 transform;

    public TransformFlow(MutableSharedFlow stream, EventPipeline2 transform) {
        this.stream = stream;
        this.transform = transform;
    }

    @Override
    public final Object collect(FlowCollector collector, Continuation continuation) {
        Object result = this.stream.collect(new EventApiActivityCollector(collector, this.transform), continuation);
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }
}
