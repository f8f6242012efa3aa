/*
 * Sends a boolean change to the attached listeners, each of which is attached once. onChanged
 * copies the list under the lock and notifies outside it, so a listener attached during a
 * notification does not change the current pass.
 */
package ai.belmetor.library.sessionreplay

class SessionListenerRegistry : ChainedBooleanListener {

    private val listeners = mutableListOf<BooleanListener>()

    @Synchronized
    override fun attach(listener: BooleanListener) {
        if (listener in listeners.orEmpty()) {
            return
        }
        listeners.add(listener)
    }

    override fun onChanged(value: Boolean) {
        synchronized(this) { listeners.toList() }.forEach { listener ->
            listener.onChanged(value)
        }
    }
}
