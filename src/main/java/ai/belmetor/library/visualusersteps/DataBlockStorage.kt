package ai.belmetor.library.visualusersteps

/**
 * A visible text and where it sits on screen; texts sort top to bottom, then left to right.
 */
internal class DataBlockStorage(
    val text: String,
    private val top: Int,
    private val left: Int,
) : Comparable<DataBlockStorage> {
    override fun compareTo(other: DataBlockStorage): Int =
        compareValuesBy(this, other, { it.top }, { it.left })
}
