/*
 * Wraps an initializer and optional lock in SynchronizedLazy, SynchronizedParameterizedLazy or
 * WeakLazy, then casts the result to a typed interface; the file-wide suppression covers these
 * unchecked casts.
 */
@file:Suppress("UNCHECKED_CAST")

package ai.belmetor.library.util

internal fun <T> nullRetryLazy(
    lock: Any? = null,
    initializer: () -> T,
): Lazy<T> = SynchronizedLazy(initializer, lock) as Lazy<T>

/**
 * The initializer is cast to (Any?) -> Any? and the result cast back, so the R and T types are not
 * checked at runtime.
 */
internal fun <R, T> parameterizedNullRetryLazy(
    lock: Any? = null,
    initializer: (R) -> T,
): ParameterizedLazy<R, T> = SynchronizedParameterizedLazy(initializer as (Any?) -> Any?, lock) as ParameterizedLazy<R, T>

internal fun <T> weakRetryLazy(
    lock: Any? = null,
    initializer: () -> T,
): Lazy<T> = WeakLazy(initializer, lock) as Lazy<T>
