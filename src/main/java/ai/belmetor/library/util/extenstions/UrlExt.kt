@file:JvmName("UrlExt")

package ai.belmetor.library.util.extenstions

/**
 * The query parameters of a url, in order and as encoded in it ("a=1&b" gives a to "1", b to "");
 * null when the url has no query.
 */
fun String.extractQueryParams(): Map<String, String>? {
    val query = substringAfter('?', "").substringBefore('#')
    if (query.isEmpty()) return null
    return query.split('&')
        .filter { it.isNotEmpty() }
        .associate { it.substringBefore('=') to it.substringAfter('=', "") }
}
