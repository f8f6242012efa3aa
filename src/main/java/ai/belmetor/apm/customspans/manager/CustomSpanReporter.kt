package ai.belmetor.apm.customspans.manager

/**
 * Takes the app's custom spans: checks their names and stores the finished ones.
 */
internal interface CustomSpanReporter {
    /** @return the name to store the span under, or null when the span can't be taken */
    fun validateSpanName(name: String): String?

    /** Starts following the APM sessions. */
    fun registerSessionObserver()

    fun saveCustomSpanAsync(name: String, startTimeMicro: Long, durationMicro: Long)

    fun addCustomSpan(name: String, startTimeMicro: Long, durationMicro: Long)

    /** Attaches the waiting spans to the current session. */
    fun onNewSession()

    fun stop()
}
