package ai.belmetor.library.internal.filestore

import java.io.File

/**
 * A [File] that represents a directory used by [FileOperation]s.
 */
internal open class Directory : File {

    /**
     * The child is resolved against the parent exactly as File(parent, child) does.
     */
    constructor(
        parent: File,
        child: String,
    ) : super(parent, child)
}
