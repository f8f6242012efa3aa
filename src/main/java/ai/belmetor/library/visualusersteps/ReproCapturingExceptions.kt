package ai.belmetor.library.visualusersteps

/**
 * The errors the repro capturers report to their callers.
 */
internal object ReproCapturingExceptions {
    fun create(message: String): Throwable = VisualStepsException(message)
}
