package app.state

/**
 * Whether the app is in the foreground or the background.
 */
enum class StateKey {
  ON_FOREGROUND,
  ON_BACKGROUND
}
