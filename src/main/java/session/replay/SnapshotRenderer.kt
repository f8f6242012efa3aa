package session.replay

/**
 * Something captured from the screen that renders to an encoded image on demand.
 */
interface SnapshotRenderer {
    /** The encoded image, or null when nothing was captured. */
    fun renderHash(
        viewCache: ViewSnapshotter,
        logger: ForwardingLogger,
    ): String?
}

/**
 * How a view's picture was taken.
 */
enum class RenderType {
    VIEW_GROUP,
    TEXTURE_VIEW,
    SURFACE_VIEW,
    BASIC_VIEW,
}
