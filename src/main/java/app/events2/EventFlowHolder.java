/*
 * Holds one process-wide shared flow of RemoteConfig values that replays the latest value to new
 * collectors. With replay 1, no extra buffer and SUSPEND, a slow subscriber makes emit suspend
 * instead of dropping values.
 */
package app.events2;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.SharedFlowKt;

public final class EventFlowHolder {
    public static final EventFlowHolder INSTANCE = new EventFlowHolder();
    public static final MutableSharedFlow<RemoteConfig> events = SharedFlowKt.MutableSharedFlow(1, 0, BufferOverflow.SUSPEND);

    public static MutableSharedFlow<RemoteConfig> getEvents2() {
        return events;
    }
}
