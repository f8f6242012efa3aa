package app.events2

/**
 * A periodic run every intervalSeconds plus jitterSeconds; nextRunMillis is when the next one is
 * due.
 */
class RetryTimer(val intervalSeconds: Long, val jitterSeconds: Long) {
    @Volatile
    var nextRunMillis: Long = 0L
}
