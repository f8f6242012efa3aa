package ai.belmetor.apm.customspans.model

/**
 * In-flight custom span tracking.
 *
 * Calling [end] more than once should be a no-op.
 * */
interface CustomSpan {
    /**
     * ApmCustomSpan meets the no-op rule with a one-shot atomic flag.
     */
    fun end()
}
