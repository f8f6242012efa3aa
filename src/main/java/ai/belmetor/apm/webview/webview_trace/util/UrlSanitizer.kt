package ai.belmetor.apm.webview.webview_trace.util

/**
 * Makes a page URL fit to store.
 */
internal fun interface UrlSanitizer {
    operator fun invoke(url: String?): String?
}

/** Drops the query and fragment, which may hold user data. */
internal class UrlSanitizerImpl : UrlSanitizer {
    override fun invoke(url: String?): String? = url?.substringBefore('#')?.substringBefore('?')
}
