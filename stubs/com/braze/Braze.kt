// Stand-in for Braze's SDK entry point (com.braze:android-sdk-base): the instance and its current user.
package com.braze

import android.content.Context

class Braze private constructor(private val context: Context) {

    /** The user the SDK tracks; null while the SDK is disabled, as in Braze. */
    val currentUser: BrazeUser?
        get() = if (isDisabled(context)) null else user

    private val user = BrazeUser()

    companion object {
        private const val PREFS = "com.braze.storage.sdk_enabled_cache"
        private const val DISABLED = "appboy_sdk_disabled"
        private var instance: Braze? = null

        @JvmStatic
        fun getInstance(context: Context): Braze {
            val app = context.applicationContext ?: context
            return instance?.takeIf { it.context === app } ?: Braze(app).also { instance = it }
        }

        @JvmStatic
        fun disableSdk(context: Context) = prefs(context).edit().putBoolean(DISABLED, true).apply()

        @JvmStatic
        fun enableSdk(context: Context) = prefs(context).edit().putBoolean(DISABLED, false).apply()

        private fun isDisabled(context: Context) = prefs(context).getBoolean(DISABLED, false)

        private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    }
}
