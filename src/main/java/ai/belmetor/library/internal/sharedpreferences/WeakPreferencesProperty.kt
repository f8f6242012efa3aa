/*
 * Caches a preference value only through a weak reference, so a collected value is read again from
 * storage. It also remembers a confirmed absence, so missing keys are not read repeatedly.
 */
package ai.belmetor.library.internal.sharedpreferences

import ai.belmetor.library.internal.sharedpreferences.ReadWriteStrategyPreferenceProperty.ReadWriteStrategy
import android.content.SharedPreferences
import java.lang.ref.WeakReference
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal abstract class WeakPreferencesProperty<T>(
    protected val key: String,
    private val propertyAccessStrategy: ReadWriteStrategy<T?>,
) : ReadWriteProperty<Any?, T?> {

    @Volatile
    var value: WeakReference<T?>? = null

    @Volatile
    var valueAbsentState = false

    override fun getValue(thisRef: Any?, property: KProperty<*>): T? = synchronized(this) {
        // After a null read or a null set, reads return null until a non-null set or a clear.
        if (valueAbsentState) return null
        value?.get()?.let { return it }
        // The strategy receives a null default, so a missing key yields null. A missing
        // preferences instance yields null as well.
        val retrievedValue = with(propertyAccessStrategy) {
            getPreference()?.get(key, null)
        }
        // A null result is recorded as absent.
        if (retrievedValue == null) {
            valueAbsentState = true
        }
        value = WeakReference(retrievedValue)
        return retrievedValue
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        synchronized(this) {
            this.value = WeakReference(value)
            valueAbsentState = value == null
        }
        persistValue(value)
    }

    /**
     * Resolves correct sharedPreferences implementation
     */
    abstract fun getPreference(): SharedPreferences?

    protected fun persistValue(value: T?) {
        with(propertyAccessStrategy) {
            getPreference()?.edit()?.put(key, value)?.apply()
        }
    }

    open fun clear() {
        // Resetting the absence flag after removal lets the next read go to storage again.
        value = null
        clearPersistedValue()
        valueAbsentState = false
    }

    protected fun clearPersistedValue() {
        getPreference()?.edit()?.remove(key)?.apply()
    }
}
