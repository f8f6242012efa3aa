package app.jobs

/** Retries a job gets from applyDefaults unless given another count. */
const val DEFAULT_RETRY_COUNT = 3

/** The timeout applyDefaults gives each attempt, in ms. */
const val DEFAULT_TIMEOUT_MS = 60_000L

fun JobOptions.DependencyBuilder.applyDefaults(retryCount: Int?): JobOptions.DependencyBuilder = apply {
    this.retryCount = retryCount ?: DEFAULT_RETRY_COUNT
    this.timeoutMillis = DEFAULT_TIMEOUT_MS
}

fun JobOptions.DependencyBuilder.timeout(millis: Long?): JobOptions.DependencyBuilder = apply {
    this.timeoutMillis = millis
}
