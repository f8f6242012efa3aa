package ai.belmetor.library.internal.filestore

/**
 * A [DirectoryFactory] of [SpanDirectory]s that knows which span is running.
 */
internal interface SpanProvider<out D : SpanDirectory> : DirectoryFactory<D> {
    fun setCurrentSpanId(spanId: String?)
}

/**
 * Another name of [SpanProvider].
 */
internal typealias DirectoryProvider<D> = SpanProvider<D>
