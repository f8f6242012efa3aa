/*
 * Turns a dismiss type or report type into the name passed on. Any value not matched, null
 * included, falls back to "cancel" or "bug".
 */
package ai.belmetor.bug

/**
 * The names the host's dismiss callback receives.
 */
object DismissTypeMapper {
    @JvmStatic
    fun map(dismissType: SdkStateManager.DismissType?): String =
        when (dismissType) {
            SdkStateManager.DismissType.SUBMIT -> "submit"
            SdkStateManager.DismissType.ADD_ATTACHMENT -> "add_attachment"
            else -> "cancel"
        }

    /**
     * "ask a question" is the key of ReportType.QUESTION.
     */
    @JvmStatic
    fun map(bugType: String?): String =
        when (bugType) {
            "feedback" -> "feedback"
            "ask a question" -> "question"
            else -> "bug"
        }
}
