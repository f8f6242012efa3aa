package ai.belmetor.crash

import ai.belmetor.crash.models.CrashMetadata

/**
 * Told about each crash report the SDK sent.
 */
fun interface OnCrashSentCallback {
    fun onCrashSent(crashMetaData: CrashMetadata)
}
