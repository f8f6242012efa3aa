package ai.belmetor.library.networkv2.limitation

/**
 * A feature whose uploads the backend may rate-limit, by the name its messages use.
 */
enum class RateLimitedFeature(val featureName: String) {
    SESSION_REPLAY("Session Replay"),
}
