package ai.belmetor.library.internal.filestore

/**
 * Selects one span directory of the given [SpanDirectory], or null when none matches.
 */
internal fun interface SpanSelector<In : SpanDirectory, out Out : Directory?> {
    operator fun invoke(input: In): Out?
}
