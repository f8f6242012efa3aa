package ai.belmetor.library.tracking

/**
 * A lifecycle step of an activity.
 */
enum class ActivityLifeCycleEvent {
    CREATED,
    STARTED,
    RESUMED,
    PAUSED,
    STOPPED,
    DESTROYED,
}
