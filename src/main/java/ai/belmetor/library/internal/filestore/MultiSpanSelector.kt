package ai.belmetor.library.internal.filestore

/**
 * Selects several span directories of the given [SpanDirectory].
 */
internal fun interface MultiSpanSelector {
    operator fun invoke(input: SpanDirectory): List<Directory>
}
