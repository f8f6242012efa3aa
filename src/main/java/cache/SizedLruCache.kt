package cache

import android.util.LruCache

/**
 * An LRU cache holding at most [maxSize] entries; the least recently used entry goes first.
 */
class SizedLruCache<K : Any, V : Any>(maxSize: Int) : LruCache<K, V>(maxSize)
