/*
 * Keeps the early capture flag in private shared preferences opened lazily from the context; with
 * a null context, writes are dropped and reads return false.
 */
package ai.belmetor.early_crash.configurations

import android.content.Context

internal class EarlyCrashPersistence(private val context: Context?) {
    private val preferences by lazy { context?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) }
    /**
     * One editor is created and reused for every write; apply saves asynchronously.
     */
    private val editor by lazy { preferences?.edit() }

    fun setEarlyCaptureEnabled(enabled: Boolean) {
        editor?.putBoolean(KEY_CAPTURE_EARLY, enabled)?.apply()
    }

    fun isEarlyCaptureEnabled(): Boolean = preferences?.getBoolean(KEY_CAPTURE_EARLY, false) ?: false

    companion object {
        private const val PREFS_NAME = "instabug_crash_minimal"
        private const val KEY_CAPTURE_EARLY = "an_crash_early_capture"
    }
}
