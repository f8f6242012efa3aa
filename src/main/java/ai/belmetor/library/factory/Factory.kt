package ai.belmetor.library.factory

/**
 * Factory pattern is used for creating new objects.
 *
 * @param T type of the object.
 */

internal fun interface Factory<T> {

    /**
     * As a fun interface, any no-argument lambda returning T can implement this.
     */
    fun create(): T
}
