package ai.belmetor.library.sessionV3.configurations

/**
 * The settings of the rating dialog detection, as the backend sends them.
 */
internal interface RatingConfigurations {
    val isEnabled: Boolean
    val isCustomStoreRateApiEnabled: Boolean
    val allowedIntervalBeforeRedirection: Long
}
