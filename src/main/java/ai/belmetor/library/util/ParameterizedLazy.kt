package ai.belmetor.library.util

/**
 * A value computed once from the key given on its first read.
 */
interface ParameterizedLazy<R, T> {
    fun get(key: R): T

    fun isInitialized(): Boolean
}
