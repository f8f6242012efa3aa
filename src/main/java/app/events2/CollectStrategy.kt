package app.events2

/**
 * How long gestures are collected, and how long the tracker then sleeps, in seconds.
 */
class CollectStrategy(val timeoutInSec: Long, val sleepTimeoutInSec: Long)
