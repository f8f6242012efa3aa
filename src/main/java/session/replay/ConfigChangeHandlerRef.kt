/*
 * Wraps SessionReplayInternal.onConfigChangedHandler as a function value that takes the previous
 * and new SessionReplayConfig and forwards both unchanged.
 */
package session.replay

import com.amplitude.android.sessionreplay.SessionReplayInternal
import com.amplitude.android.sessionreplay.config.SessionReplayConfig

internal class ConfigChangeHandlerRef(private val receiver: SessionReplayInternal) :
    (SessionReplayConfig, SessionReplayConfig) -> Unit {
    override fun invoke(
        previous: SessionReplayConfig,
        new: SessionReplayConfig,
    ): Unit = receiver.onConfigChangedHandler(previous, new)
}
