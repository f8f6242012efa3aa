package app.tracking

/**
 * How the user reached a page: its lowercased name follows the navigation event's type name.
 */
enum class NavigationType {
    APP,
    WEB,
}
