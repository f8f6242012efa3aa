/*
 * Computes a value on first read under a lock, using a double-checked read of a volatile cache so
 * that later reads skip locking. A null result is not final: the initializer is kept and runs
 * again on the next read, and only a non-null result releases it.
 */
package ai.belmetor.library.util

import java.io.Serializable

internal class SynchronizedLazy(initializer: () -> Any?, lock: Any?) : Lazy<Any?>, Serializable {
    private var initializer: (() -> Any?)? = initializer
    @Volatile
    private var cachedValue: Any? = UninitializedValue
    private val lock: Any = lock ?: this

    override val value: Any?
        get() {
            val cached = cachedValue
            if (cached != null && cached !== UninitializedValue) {
                return cached
            }
            // The second check under the lock stops threads that were waiting from rerunning the
            // initializer after another thread has stored a value.
            return synchronized(lock) {
                var result = cachedValue
                if (result == null || result === UninitializedValue) {
                    result = initializer!!()
                    cachedValue = result
                    // A null result counts as not initialized, so the initializer is kept to run again
                    if (result != null) {
                        initializer = null
                    }
                }
                result
            }
        }
    override fun isInitialized(): Boolean = cachedValue !== UninitializedValue

    override fun toString(): String = if (isInitialized()) value.toString() else "Lazy value not initialized yet."
}
