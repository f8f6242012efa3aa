/*
 * Hooks the SDK's activity tracker and memory-trim listener onto the application from any context;
 * register returns false instead of throwing when either step fails.
 */
package app.state

import android.app.Application
import android.content.Context

/**
 * Registers the activity tracker and the memory-trim listener on the application.
 */
object AppRegistry {

  @JvmStatic
  fun register(context: Context): Boolean {
    return try {
      // The cast throws when the application context is not an Application, and the catch turns
      // that into false.
      val application = context.applicationContext as Application
      application.registerActivityLifecycleCallbacks(ActivityTracker())
      application.registerComponentCallbacks(MemoryTrimListener())
      true
    } catch (th: Throwable) {
      Log2.d("AppRegistry", "Failed to register lifecycle callbacks", th, true)
      false
    }
  }
}
