/*
 * Holds many disposables and disposes all of them together. The set is backed by
 * ConcurrentHashMap, so it ignores duplicates and its iterator does not throw when other threads
 * change the set.
 */
package ai.belmetor.library.core.eventbus.eventpublisher

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

internal class IBGCompositeDisposable : IBGDisposable {
    private val disposables =
        Collections.newSetFromMap(ConcurrentHashMap<IBGDisposable, Boolean>())

    fun add(disposable: IBGDisposable) {
        disposables.add(disposable)
    }

    fun clear() {
        val iterator = disposables.iterator()
        while (iterator.hasNext()) {
            iterator.next().dispose()
        }
        disposables.clear()
    }

    /**
     * Only clears the set, so the same instance can take new disposables afterwards.
     */
    override fun dispose() {
        clear()
    }

    /**
     * Disposes the given item even if it was never added.
     */
    fun remove(disposable: IBGDisposable) {
        disposable.dispose()
        disposables.remove(disposable)
    }
}
