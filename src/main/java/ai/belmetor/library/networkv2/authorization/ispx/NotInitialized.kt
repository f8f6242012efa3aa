package ai.belmetor.library.networkv2.authorization.ispx

/**
 * Marks a lazily built value that is not built yet.
 */
internal object NotInitialized
