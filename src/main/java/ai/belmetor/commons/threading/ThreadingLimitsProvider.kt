package ai.belmetor.commons.threading

/**
 * How much of the other threads an error report keeps.
 *
 * @property maxErrorBackgroundThreadCountConstraint at most this many threads besides the
 * crashing and the main thread (the stack-trace limiters also cut frames at it).
 */
class ThreadingLimitsProvider(val maxErrorBackgroundThreadCountConstraint: Int = 200)
