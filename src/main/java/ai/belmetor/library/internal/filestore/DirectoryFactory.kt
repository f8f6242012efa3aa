package ai.belmetor.library.internal.filestore

/**
 * Creates the [Directory] that operations run on, or null when it cannot be made (no context yet).
 */
internal fun interface DirectoryFactory<out D : Directory> {
    operator fun invoke(): D?
}
