package ai.belmetor.library.map

/**
 * Turns one kind of value into another.
 */
interface Mapper<F, T> {
    fun map(from: F): T
}
