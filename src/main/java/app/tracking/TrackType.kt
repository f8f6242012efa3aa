package app.tracking

/**
 * What a tracking call reports.
 */
enum class TrackType {
    REFERRER
}
