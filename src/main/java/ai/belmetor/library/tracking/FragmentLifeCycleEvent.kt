package ai.belmetor.library.tracking

/**
 * A lifecycle step of a fragment.
 */
enum class FragmentLifeCycleEvent {
    ATTACHED,
    VIEW_CREATED,
    STARTED,
    RESUMED,
    PAUSED,
    STOPPED,
    DETACHED,
}
