/*
 * Lets an object expose one optional child, which forms a chain.
 */
package ai.belmetor.library.common.composition

interface Composite<T> {
    fun child(): T?
}
