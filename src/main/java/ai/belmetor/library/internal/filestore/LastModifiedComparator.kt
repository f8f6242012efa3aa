package ai.belmetor.library.internal.filestore

import java.io.File

/**
 * A comparator that compares two [File]s based on their last modified timestamp.
 */
internal class LastModifiedComparator : Comparator<File> {
    override fun compare(o1: File, o2: File): Int {
        // Ascending order, so older files sort first. Long.compareTo avoids the overflow a
        // subtraction could cause.
        return o1.lastModified().compareTo(o2.lastModified())
    }
}
