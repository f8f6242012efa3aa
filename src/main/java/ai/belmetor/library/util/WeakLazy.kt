/*
 * Computes a value under a lock but holds it only through a weak reference. Once the garbage
 * collector clears the reference, the next read computes the value again. The initializer is never
 * released and may run many times.
 */
package ai.belmetor.library.util

import java.io.Serializable
import java.lang.ref.WeakReference

internal class WeakLazy(
    private val initializer: () -> Any?,
    lock: Any?
) : Lazy<Any?>, Serializable {

    @Volatile
    private var cachedRef: WeakReference<Any?>? = WeakReference<Any?>(UninitializedValue)

    private val lock: Any = lock ?: this

    override val value: Any?
        get() {
            val cached = cachedRef?.get()
            if (cached != null && cached !== UninitializedValue) {
                return cached
            }
            return synchronized(lock) {
                var value = cachedRef?.get()
                // A cleared reference counts as not initialized, so the value is computed again
                if (value == null || value === UninitializedValue) {
                    // The value is returned through the local variable, which holds it strongly,
                    // so it cannot be collected before the caller gets it.
                    value = initializer()
                    cachedRef = WeakReference(value)
                }
                value
            }
        }

    override fun isInitialized(): Boolean = cachedRef?.get() !== UninitializedValue

    override fun toString(): String =
        if (isInitialized()) value.toString() else "Lazy value not initialized yet."
}
