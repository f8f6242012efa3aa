package ai.belmetor.library.networkv2.authorization.ispx

/**
 * LSP is an implementation of the HeaderSource interface
 * that provides header elements for authorization and content handling.
 *
 * It retrieves authorization-related values using
 * native library loading mechanisms.
 *
 */
class LSP : HeaderSource {

    /**
     * Every getter ignores its random argument and returns the same value on each call.
     */
    override fun getSeparator(random: Int): String {
        return ":"
    }

    override fun getCharset(): String {
        return "UTF-8"
    }

    override fun getAuthorizationHeader(random: Int): String {
        return "Authorization"
    }

    override fun getContentTypeHeader(): String {
        return "Content-Type"
    }

    override fun getAuthorizationValue(random: Int): String {
        return Csqp()
    }

    override fun getTokenValue(random: Int): String {
        return gQlh()
    }

    override fun getPrefix(random: Int): String {
        // The trailing space is part of the prefix.
        return "amx "
    }

    override fun getAcceptCharsetHeader(random: Int): String {
        return "Accept-Charset"
    }

    /**
     * A failed load is swallowed here, so later calls to Csqp or gQlh throw UnsatisfiedLinkError
     * instead of failing construction.
     */
    init {
        runCatching {
            System.loadLibrary("belmetor-native")
        }
    }

    external fun Csqp(): String
    external fun gQlh(): String
}
