package ai.belmetor.library

/**
 * Flags proving bug report types.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(
    AnnotationTarget.VALUE_PARAMETER,
    AnnotationTarget.TYPE
)
/**
 * Values: Bug 1, Crash 2, SessionReplay 4, NonFatal 6 (2 or 4), Fatal 8, ANR 16, AppHang 32,
 * ForceRestart 64. AllCrashes is 126 and All is 7. NonFatal shares bit 4 with SessionReplay.
 */
annotation class IssueType {
    companion object {
        /** A flag indicating bugs IssueType */
        const val Bug = 1

        /** A flag indicating session replay which can be used with crashes and bugs.  */
        const val SessionReplay = 1 shl 2

        /** A flag indicating fatal crash IssueType */
        const val Fatal = 1 shl 3

        /** A flag indicating non fatal crash IssueType */
        const val NonFatal = 1 shl 1 or (1 shl 2)

        /** A flag indicating ANR crash IssueType */
        const val ANR = 1 shl 4

        /** A flag indicating Hang IssueType  */
        const val AppHang = 1 shl 5

        /** A flag indicating force restart IssueType  */
        const val ForceRestart = 1 shl 6

        /** A flag indicating all crashes. This is equivalent to [.Fatal] | [.NonFatal] | [.SessionReplay] | [.ANR] | [.AppHang] | [.ForceRestart]  */
        const val AllCrashes = Fatal or NonFatal or SessionReplay or ANR or AppHang or ForceRestart

        /** A flag indicating all for backward compatibility */
        const val All = Bug or SessionReplay or NonFatal

        /** A flag indicating crashes for backward compatibility.  */
        @Deprecated("Kept for backward compatibility")
        const val Crash = 1 shl 1
    }
}
