package ai.belmetor.library.networkinterception.delegate.validate

/**
 * Decides whether a body is captured: the first component says whether to capture it, the second
 * is the text to log in its place when it is not. Null means no decision.
 */
fun interface BodyPolicy {
    fun validate(headers: Map<String, String>, bodySize: Long, url: String?): Pair<Boolean, String?>?
}
