/*
 * Flow stage that, on each collect, subscribes upstream through a FilteringCollector given both
 * the downstream collector and the TtsController. It returns the suspended marker, or Unit once
 * the upstream completes.
 */
package app.events2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class TtsFlow implements Flow {
    public final Flow upstream;
    public final TtsController controller;

    public TtsFlow(Flow upstream, TtsController ttsController) {
        this.upstream = upstream;
        this.controller = ttsController;
    }

    @Override
    public final Object collect(FlowCollector collector, Continuation continuation) {
        Object collect = this.upstream.collect(new FilteringCollector(collector, this.controller), continuation);
        return collect == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? collect : Unit.INSTANCE;
    }
}
