/*
 * Configures an EventRecorder with the given store function and session scope, fixing its main
 * dispatcher to Dispatchers.Main. The mask level is volatile, so a change made on one thread is
 * seen by the others.
 */
package session.replay

import com.amplitude.android.sessionreplay.SessionReplayInternal
import com.amplitude.android.sessionreplay.config.MaskLevel
import kotlinx.coroutines.Dispatchers

internal class ReplayEventProcessor(
    storeEvents: (List<RRWebEvent>) -> Unit,
    scope: SessionReplayInternal,
    val logger: ForwardingLogger,
    @Volatile
    var maskLevel: MaskLevel?,
    val maskRules: DeviceProfile,
) : EventRecorder (
    storeEvents = storeEvents,
    scope = scope,
    mainDispatcher = Dispatchers.Main
)
