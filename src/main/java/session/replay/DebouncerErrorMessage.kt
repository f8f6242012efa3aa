package session.replay

/**
 * Event or log that there was an error in the debouncer
 */
internal object DebouncerErrorMessage : () -> String {
    /**
     * Constant text with no exception detail.
     */
    override fun invoke(): String = "Debouncer error"
}
