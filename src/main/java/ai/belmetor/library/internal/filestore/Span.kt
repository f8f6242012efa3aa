package ai.belmetor.library.internal.filestore

/**
 * A directory holding one sub-directory per span: the running span and older ones.
 */
internal interface Span {
    /**
     * The directory of the running span, or null when no span is running.
     */
    fun spanDirectory(): Directory?

    /**
     * The directories of the spans other than the running one.
     */
    fun directories(): List<Directory>
}
