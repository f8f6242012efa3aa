/*
 * Operator extensions let `registry += listener` and `registry -= listener` call register and
 * unregister.
 */
package ai.belmetor.library.registry

operator fun <T> Registry<T>.minusAssign(listener: T) {
    unregister(listener)
}

operator fun <T> Registry<T>.plusAssign(listener: T) {
    register(listener)
}
