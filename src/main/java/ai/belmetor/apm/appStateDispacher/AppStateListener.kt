package ai.belmetor.apm.appStateDispacher

/** Told when the app goes to the background and comes back. */
interface AppStateListener {
    fun onAppForeground()

    fun onAppBackground()
}
