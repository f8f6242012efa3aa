package ai.belmetor.library.visualusersteps

/**
 * Records a user step reported by a cross-platform layer.
 */
interface UserStepsRecordingProxy {
    fun track(timeStamp: Long, stepType: String, message: String, viewId: String?, viewType: String)
}
