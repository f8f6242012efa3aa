package ai.belmetor.library.internal.sharedpreferences

import android.content.Context
import android.content.SharedPreferences

/**
 * Opens the SDK's preference files.
 */
object SharedPreferencesHolder {
    @JvmStatic
    fun create(context: Context, name: String): SharedPreferences? =
        context.getSharedPreferences(name, Context.MODE_PRIVATE)
}
