/*
 * Implements a property delegate that caches one value in memory and mirrors it to
 * SharedPreferences. The first get reads storage once, and later gets return the cache. A set
 * updates the cache under the lock and then writes through apply. Subclasses provide only the
 * preferences instance, and may replace the typed get and put.
 */
package ai.belmetor.library.internal.sharedpreferences

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Abstraction around "PreferenceProperty" that resolves all interface method calls.
 * Subclass should only implement "getPref" method that resolves the appropriate [SharedPreferences]
 * instance.
 */
internal abstract class PreferencesProperty<T>(
    protected val key: String,
    protected val defaultValue: T,
) : ReadWriteProperty<Any?, T> {

    @Volatile
    private var firstLoad: Boolean = true

    @Volatile
    private var value: T = defaultValue

    override fun getValue(
        thisRef: Any?,
        property: KProperty<*>,
    ): T = synchronized(this) {
        // Storage is consulted only on the first read. If getPref is null at that point, the
        // cached default is kept and later reads do not retry.
        return if (firstLoad) {
            firstLoad = false
            (getPref()?.let {
                // A null result from storage falls back to the cached value.
                it.get()
            } ?: value)
                ?.also {
                    value = it
                } ?: value
        } else {
            value
        }
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        synchronized(this) {
            firstLoad = false
            this.value = value
        }
        // Persisted outside the lock, and asynchronously through apply.
        persistValue(value)
    }

    @Suppress("UNCHECKED_CAST")
    protected open fun SharedPreferences.get(): T? {
        // Uses the same type dispatch as the default strategy, keyed on the constructor default,
        // so a null default throws on first read.
        return when (defaultValue) {
            is String -> getString(key, defaultValue) as T
            is Float -> getFloat(key, defaultValue) as T
            is Int -> getInt(key, defaultValue) as T
            is Long -> getLong(key, defaultValue) as T
            is Boolean -> getBoolean(key, defaultValue) as T
            is Set<*> -> getStringSet(key, defaultValue as Set<String>) as T
            else -> throw UnsupportedOperationException("can't persist non-primitive type")
        }
    }

    /**
     * Resolves correct sharedPreferences implementation
     */
    abstract fun getPref(): SharedPreferences?

    protected fun persistValue(value: T) {
        getPref()?.edit()?.let {
            it.put(value)
        }?.apply()
    }

    @Suppress("UNCHECKED_CAST")
    protected open fun SharedPreferences.Editor.put(value: T): SharedPreferences.Editor {
        when (value) {
            is String -> putString(key, value)
            is Float -> putFloat(key, value)
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            is Boolean -> putBoolean(key, value)
            is Set<*> -> putStringSet(key, value as Set<String>)
        }
        return this
    }
    /**
     * Because firstLoad stays false, the next read returns the default without reading storage.
     */
    open fun clear() {
        value = defaultValue
        clearPersistedValue()
    }

    protected fun clearPersistedValue() {
        getPref()?.edit()?.remove(key)?.apply()
    }
}
