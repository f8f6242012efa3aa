package ai.belmetor.library

/**
 * A feature of the SDK, switched on or off.
 */
class Feature {
    enum class State {
        ENABLED,
        DISABLED,
    }
}
