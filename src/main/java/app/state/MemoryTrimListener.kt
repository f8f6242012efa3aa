package app.state

import android.content.ComponentCallbacks2
import android.content.res.Configuration

class MemoryTrimListener : ComponentCallbacks2 {
  override fun onConfigurationChanged(newConfig: Configuration) {}

  override fun onLowMemory() {}

  /**
   * Only the UI-hidden level changes the app state. Other levels and low-memory callbacks are
   * ignored.
   */
  override fun onTrimMemory(level: Int) {
    // 20 is TRIM_MEMORY_UI_HIDDEN: the app's UI is no longer visible.
    if (level == 20) {
      AppState.stateValue().setValue(StateKey.ON_BACKGROUND)
    }
  }
}
