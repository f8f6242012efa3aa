package app.events2

/**
 * The gesture detector's limits: a batch is sent once it is emitThresholdMaxDurationInSec old or
 * holds emitThresholdMaxItemsSize gestures; gestures are collected for collectTimeoutInSec, then
 * ignored for collectSleepTimeoutInSec. gestureConfig filters what each gesture reports.
 */
class GestureEventDetectorConfig(
    val emitThresholdMaxDurationInSec: Long,
    val emitThresholdMaxItemsSize: Int,
    val collectTimeoutInSec: Long,
    val collectSleepTimeoutInSec: Long,
    val gestureConfig: IntArrayBundle,
)
