package ai.belmetor.library.factory

/**
 * Factory pattern is used for creating new objects.
 *
 * @see Factory for non paramatrized objects
 *
 * @param T type of the object.
 * @param P type of the input parameter.
 */

internal fun interface ParameterizedFactory<T, P> {

    /**
     * As a fun interface, any lambda from P to T can implement this.
     */
    fun create(type: P): T
}
