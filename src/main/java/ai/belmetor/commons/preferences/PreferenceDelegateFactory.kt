package ai.belmetor.commons.preferences

import ai.belmetor.library.Belmetor
import ai.belmetor.library.internal.sharedpreferences.DefaultReadWriteStrategy
import ai.belmetor.library.internal.sharedpreferences.PreferencesProperty
import ai.belmetor.library.internal.sharedpreferences.SharedPreferencesHolder
import android.content.SharedPreferences

/**
 * A property kept in the crash reporting preferences file, used as a `by` delegate. Primitive
 * values are stored as they are; other types go through a [PreferenceConverter].
 */
internal class PreferenceDelegateFactory<T>(
    key: String,
    defaultValue: T,
    private val converter: PreferenceConverter<T>? = null,
) : PreferencesProperty<T>(key, defaultValue) {

    constructor(spec: PreferenceSpec<T>) : this(spec.key, spec.defaultValue)

    constructor(key: String, converter: PreferenceConverter<T>) : this(key, converter.defaultValue, converter)

    override fun getPref(): SharedPreferences? =
        Belmetor.getApplicationContext()?.let { SharedPreferencesHolder.create(it, PREFERENCES_NAME) }

    private val primitives = DefaultReadWriteStrategy()

    @Suppress("UNCHECKED_CAST")
    override fun SharedPreferences.get(): T? =
        if (converter != null) {
            converter.fromString(getString(key, null))
        } else {
            with(primitives) { get(key, defaultValue) } as T?
        }

    override fun SharedPreferences.Editor.put(value: T): SharedPreferences.Editor =
        converter?.let { putString(key, it.toString(value)) }
            ?: with(primitives) { put(key, value) }

    companion object {
        const val PREFERENCES_NAME = "instabug_crash"

        @JvmStatic
        fun <T> create(spec: PreferenceSpec<T>): PreferenceDelegateFactory<T> = PreferenceDelegateFactory(spec)
    }
}

/**
 * Turns a value that SharedPreferences cannot hold into a string and back.
 */
internal interface PreferenceConverter<T> {
    val defaultValue: T

    fun toString(value: T): String?

    fun fromString(text: String?): T
}
