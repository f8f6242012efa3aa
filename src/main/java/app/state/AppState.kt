package app.state

/**
 * The app's foreground/background state and its last activity lifecycle event. The app counts as
 * in the background until an activity resumes.
 */
object AppState {
  private val state = ObservableValue<StateKey>(StateKey.ON_BACKGROUND)
  private val lifecycle = ObservableValue<ActivityLifeCycleEvent>()

  @JvmStatic
  fun stateValue(): ObservableValue<StateKey> = state

  @JvmStatic
  fun lifecycleValue(): ObservableValue<ActivityLifeCycleEvent> = lifecycle
}
