package ai.belmetor.library.tracking

/**
 * How many of the app's activities are started (0 while the app is in the background).
 */
interface StartedActivitiesCounter {
    fun getCount(): Int
}

internal object ActivityStartCounter : StartedActivitiesCounter {
    override fun getCount(): Int = BelmetorInternalTrackingDelegate.getInstance().startedActivitiesNumber
}
