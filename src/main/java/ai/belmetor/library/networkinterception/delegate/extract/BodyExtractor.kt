package ai.belmetor.library.networkinterception.delegate.extract

/**
 * Captures the text of a body, handing it to onBodyReady, and returns the stream to use in its
 * place (null when the body was consumed).
 */
internal fun interface BodyExtractor<T> {
    fun extract(body: T, onBodyReady: ((body: String?, bodySize: Long?) -> Unit)): T?
}
