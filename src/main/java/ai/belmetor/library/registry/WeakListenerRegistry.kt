/*
 * Keeps registered listeners in a synchronized set backed by a WeakHashMap, so a listener that
 * only this set still references can be garbage-collected and drop out of it.
 */
package ai.belmetor.library.registry

import java.util.Collections
import java.util.WeakHashMap

class WeakListenerRegistry : Registry<Any?> {

    private val listenerSet: MutableSet<Any?> = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap()))

    override fun getListeners(): MutableIterable<Any?> = listenerSet

    override fun register(o: Any?): Boolean = listenerSet.add(o)

    override fun unregister(o: Any?): Boolean = listenerSet.remove(o)
}
