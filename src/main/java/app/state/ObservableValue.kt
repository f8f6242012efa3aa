/*
 * Holds a nullable value and notifies every registered listener on each set, under a lock on the
 * instance. A listener added while the value is non-null receives that value immediately. asFlow
 * exposes the same updates as a Flow that skips nulls and unregisters its listener when collection
 * ends.
 */
package app.state

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

class ObservableValue<T>(initialValue: T? = null) : AttestationResult {

  private var currentValue: T? = initialValue

  override val value: T?
    get() = currentValue

  private val listeners: MutableSet<ValueListener> = hashSetOf()

  override fun asFlow(): Flow<Any> {
    return callbackFlow {
      val listener = ValueListener { emitIfNotNull(it) }
      addListener(listener)
      awaitClose { removeListener(listener) }
    }
  }

  @Synchronized
  fun whenValue(expectedValue: Any?, block: () -> Unit) {
    // The match is checked immediately only if the current value is non-null. Waiting for null
    // therefore fires only on a later set to null.
    addListener(ValueMatchListener(expectedValue, block, this))
  }

  @Synchronized
  fun addListener(listener: ValueListener) {
    // A listener already in the set is neither added again nor called again.
    if (listeners.add(listener) && value != null) {
      listener.onValueChanged(value)
    }
  }

  @Synchronized
  fun setValue(newValue: T?) {
    this.currentValue = newValue
    // Listeners run while the lock is held, so a listener that removes itself re-enters the same
    // reentrant lock.
    notifyListeners()
  }

  @Synchronized
  fun removeListener(listener: ValueListener) {
    listeners.remove(listener)
  }

  // Iterates over a copy, since listeners may remove themselves while being notified.
  private fun notifyListeners() {
    listeners.toList().forEach { listener -> listener.onValueChanged(value) }
  }

  private fun ProducerScope<Any>.emitIfNotNull(value: Any?) {
    if (value != null) {
      // trySend never suspends, so a value the flow's buffer cannot take is dropped instead of
      // blocking the setter.
      trySend(value)
    }
  }
}
