package ai.belmetor.bug.invocation.invoker

/**
 * Tells the user's screenshots apart from other new images: both the path and the file name
 * must name a screenshot.
 */
internal object ScreenshotFilter {
    private const val SCREENSHOT = "screenshot"

    @JvmStatic
    fun isValidPath(path: String?): Boolean = path?.contains(SCREENSHOT, ignoreCase = true) == true

    @JvmStatic
    fun isValidDisplayName(displayName: String?): Boolean = displayName?.contains(SCREENSHOT, ignoreCase = true) == true
}
