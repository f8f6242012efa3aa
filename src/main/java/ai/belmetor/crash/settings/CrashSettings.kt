package ai.belmetor.crash.settings

import ai.belmetor.commons.preferences.PreferenceDelegateFactory
import ai.belmetor.commons.preferences.PreferenceSpec

/**
 * The crash module's sync bookkeeping.
 */
internal class CrashSettings private constructor() {
    /**
     * When a crash report was last sent, in epoch millis; 0 before the first one.
     */
    var lastCrashSyncTime: Long by PreferenceDelegateFactory(PreferenceSpec("LAST_CRASH_SYNC_TIME", 0L))

    companion object {
        private val sharedInstance by lazy { CrashSettings() }

        @JvmStatic
        fun getInstance(): CrashSettings = sharedInstance
    }
}
