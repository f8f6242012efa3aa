package app.events2

/**
 * The gesture settings a collector reads its filters from.
 */
class ConfigBundle(val settings: GestureEventDetectorConfig)
