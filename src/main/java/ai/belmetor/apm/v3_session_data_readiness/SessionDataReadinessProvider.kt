package ai.belmetor.apm.v3_session_data_readiness

import ai.belmetor.library.sessionV3.providers.FeatureSessionLazyDataProvider
import java.util.Collections
import java.util.WeakHashMap

class SessionDataReadinessProvider : FeatureSessionLazyDataProvider {

    /**
     * Weak keys let a handler be collected without calling removeHandler. The synchronized wrapper
     * covers add and remove, but iterating still needs its lock held.
     */
    private val handlers = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap< SessionDataReadinessHandler, Boolean>()))

    /**
     * Registers a new [SessionDataReadinessHandler] to receive updates
     * on session readiness, automatically holding the reference weakly
     * so it can be garbage collected when no longer referenced
     * elsewhere.
     */
    fun addHandler(handler: SessionDataReadinessHandler) {
        handlers.add(handler)
    }

    /**
     * Notifies all registered [SessionDataReadinessHandler]s
     * about the latest readiness state of each session.
     *
     * @param readinessStates A map where each key is a session ID
     * and the value is its current [SessionReadiness].
     */
    private fun notifyHandlers(readinessStates: Map<String, SessionReadiness>) {
        // Iterating a synchronized set needs its lock. Without it, a concurrent add or remove
        // could break the loop.
        synchronized(handlers) {
            handlers.forEach { handler ->
                handler.onReadinessChanged(readinessStates)
            }
        }
    }

    /**
     * Unregisters and removes the given [SessionDataReadinessHandler]
     * from receiving further readiness updates.
     *
     * Does nothing if the handler was not previously registered.
     */
    fun removeHandler(handler: SessionDataReadinessHandler) {
        handlers.remove(handler)
    }

    /**
     * For each provided session ID, creates a new [SessionReadiness],
     * dispatches all updates to registered handlers, and returns the
     * final ready/not-ready status for each session.
     *
     * @param sessionIds List of session IDs to prepare.
     * @return Map of session IDs to their readiness flag.
     */
    override fun isDataReady(sessionIds: List<String>): Map<String, Boolean> {
       // Each ID gets a fresh SessionReadiness for handlers to update. Duplicate IDs collapse into
       // one entry. An empty list still notifies handlers, with an empty map, and returns an empty
       // map.
       val readinessStates =  sessionIds.associateWith {
            SessionReadiness()
        }
        // Handlers run synchronously on the caller's thread with the set lock held, so isReady is
        // read only after every handler returns.
        notifyHandlers(readinessStates)
        // read the final value and return it
        return readinessStates.mapValues {  it.value.isReady   }
    }
}
