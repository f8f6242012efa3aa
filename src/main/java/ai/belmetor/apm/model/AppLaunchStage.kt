package ai.belmetor.apm.model

/**
 * The stages of an app launch, in the order they happen.
 */
enum class AppLaunchStage {
    APP_CREATION,
    ACTIVITY_CREATION,
    ACTIVITY_START,
}
