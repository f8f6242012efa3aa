package app.state

import android.content.Context

/**
 * The app's lifecycle as the SDK sees it: its current state, and whether connectivity can be
 * followed.
 */
class AppLifecycle private constructor() {

  fun currentState(): StateKey? = AppState.stateValue().value

  companion object {
    @JvmField
    val instance = AppLifecycle()

    /**
     * Registers the network monitor; false when the system refuses it.
     */
    @JvmStatic
    fun isAvailable(context: Context): Boolean = NetworkMonitor.register(context)
  }
}
