package app.tracking

/**
 * Where a tracked screen belongs.
 */
enum class ScreenType {
    APP
}
