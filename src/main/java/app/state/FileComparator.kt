package app.state

import java.io.File

/**
 * Orders files by name, so a folder's digest does not depend on listing order.
 */
class FileComparator : Comparator<File> {
  override fun compare(first: File, second: File): Int = first.name.compareTo(second.name)
}
