@file:JvmName("BooleanExtKt")

package ai.belmetor.library.util.extenstions

/**
 * Converts Boolean? to Int where:
 * - null -> -1
 * - true -> 1
 * - false -> 0
 */
internal fun Boolean?.toTriStateInt(): Int = when (this) {
    true -> 1
    false -> 0
    // Null maps to -1 so an unset value stays distinct from false.
    null -> -1
}

/**
 * 1 is true; any other value is false.
 */
internal fun Int.toBool(): Boolean = this == 1
