package session.replay

/**
 * Lazy log message for an incremental snapshot without payload changes.
 */
private object NoPayloadChangesMessage : () -> String {
    /**
     * One shared object suffices, since the text never changes.
     */
    override operator fun invoke() = "No payload changes in incremental snapshot. Skipping."
}
