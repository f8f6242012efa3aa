package ai.belmetor.library.diagnostics.nonfatals

/**
 * Keeps the non-fatal errors the SDK catches in itself. A non-fatal reported before the
 * diagnostics database can be opened stays pending until it is flushed or cleared.
 */
interface NonFatalsHandler {
    fun reportNonFatal(throwable: Throwable, message: String?)

    fun clearPendingNonFatals()

    fun flushNonFatals()
}
