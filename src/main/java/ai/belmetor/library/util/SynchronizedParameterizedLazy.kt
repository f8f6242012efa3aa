/*
 * Computes a value once, like the no-argument form, but the initializer takes a key. Only the key
 * of the first call that yields non-null matters: after that, get returns the cached value for
 * every key, so a later call with a different key still gets the first result.
 */
package ai.belmetor.library.util

import java.io.Serializable

internal class SynchronizedParameterizedLazy(initializer: (key: Any?) -> Any?, lock: Any?) :
    ParameterizedLazy<Any?, Any?>, Serializable {
    private var initializer: ((key: Any?) -> Any?)? = initializer

    @Volatile
    private var cachedValue: Any? = UninitializedValue

    private val lock: Any = lock ?: this

    override fun get(key: Any?): Any? {
        val cached = cachedValue
        if (cached != null && cached !== UninitializedValue) {
            return cached
        }
        return synchronized(lock) {
            var result = cachedValue
            if (result == null || result === UninitializedValue) {
                // While results are null, each call reruns the initializer with its own key.
                result = initializer!!(key)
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

    override fun toString(): String =
        if (isInitialized()) cachedValue.toString() else "Parameterized Lazy value not initialized yet."
}
