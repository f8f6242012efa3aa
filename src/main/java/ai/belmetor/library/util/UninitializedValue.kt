package ai.belmetor.library.util

/**
 * Marks a lazy value that was not computed yet.
 */
internal object UninitializedValue
