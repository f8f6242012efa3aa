package ai.belmetor.terminations.cache

import java.io.File

/**
 * The termination snapshot files in a captor's directory: the current one and the one it replaces.
 */
internal object FileSnapshotCache {
    private const val CURRENT = "trm-snapshot"
    private const val OLD = "trm-snapshot-old"

    fun getCurrentSnapshotFile(dir: File): File = File(dir, CURRENT)

    fun getOldSnapshotFile(dir: File): File? = File(dir, OLD)

    /**
     * Renames [file] to the old snapshot's name, replacing any old one.
     */
    fun markSnapshotAsOld(file: File) {
        val old = File(file.parentFile, OLD)
        old.delete()
        file.renameTo(old)
    }
}
