package ai.belmetor.library.networkv2.authorization.ispx

/**
 * The parts of a signed request's headers: names, separator, charset and the secret values.
 */
interface HeaderSource {
    fun getSeparator(random: Int): String
    fun getCharset(): String
    fun getAuthorizationHeader(random: Int): String
    fun getContentTypeHeader(): String
    fun getAuthorizationValue(random: Int): String
    fun getTokenValue(random: Int): String
    fun getPrefix(random: Int): String
    fun getAcceptCharsetHeader(random: Int): String
}
