package app.state

/**
 * The activity callback an [ActivityLifeCycleEvent] reports.
 */
enum class LifecycleEvent {
  ON_CREATED,
  ON_STARTED,
  ON_RESUMED,
  ON_PAUSED,
  ON_STOPPED,
  ON_SAVE_INSTANCE,
  ON_DESTROYED
}
