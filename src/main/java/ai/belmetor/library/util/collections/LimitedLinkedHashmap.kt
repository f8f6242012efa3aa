package ai.belmetor.library.util.collections

/**
 * An insertion-ordered map that keeps at most [limit] entries, dropping the eldest as new ones come.
 */
open class LimitedLinkedHashmap<K, V>(private val limit: Int) : LinkedHashMap<K, V>() {
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, V>?): Boolean = size > limit
}
