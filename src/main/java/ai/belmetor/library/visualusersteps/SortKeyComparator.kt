/*
 * Orders DataBlockStorage entries by delegating to their own compareTo.
 */
package ai.belmetor.library.visualusersteps

internal object SortKeyComparator : java.util.Comparator<DataBlockStorage> {
    override fun compare(first: DataBlockStorage, second: DataBlockStorage): Int = first.compareTo(second)
}
