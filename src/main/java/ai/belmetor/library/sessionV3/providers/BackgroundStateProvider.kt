package ai.belmetor.library.sessionV3.providers

/**
 * Tells whether the app is in the background now.
 */
interface BackgroundStateProvider {
    fun isAppInBackground(): Boolean
}
