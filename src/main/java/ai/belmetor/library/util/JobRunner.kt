package ai.belmetor.library.util

/**
 * Runs jobs later, as the implementation decides.
 */
interface JobRunner {
    fun post(job: Job<Any>, value: Any?, delay: Long)

    fun throttle(job: Job<Any>, data: Any?, throttleIntervalInMs: Long) = post(job, data, throttleIntervalInMs)
}
