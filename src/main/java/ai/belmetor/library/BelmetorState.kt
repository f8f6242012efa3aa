package ai.belmetor.library

/**
 * Whether the SDK runs.
 */
enum class BelmetorState {
    ENABLED,
    DISABLED,
}
