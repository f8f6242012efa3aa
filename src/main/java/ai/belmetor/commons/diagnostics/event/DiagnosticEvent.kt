package ai.belmetor.commons.diagnostics.event

/**
 * An SDK diagnostics counter: [count] occurrences under [key], reported only while
 * [reportingPredicate] holds.
 */
interface DiagnosticEvent {
    val key: String
    val count: Int

    fun reportingPredicate(): Boolean
}
