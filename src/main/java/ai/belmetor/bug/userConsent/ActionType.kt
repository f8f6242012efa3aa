/*
 * Holds the string codes a consent's actionType may carry, grouped under a source-only type
 * annotation that leaves nothing at runtime.
 */
package ai.belmetor.bug.userConsent

@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.TYPE)
internal annotation class ActionType {

    companion object {
        const val DROP_LOGS: String = "drop_logs"
        const val DROP_AUTO_CAPTURED_MEDIA: String = "drop_auto_captured_media"
        const val NO_AUTOMATIC_BUG_GROUPING: String = "no_automatic_bug_grouping"
        const val NO_CHAT: String = "no_chat"
    }
}
