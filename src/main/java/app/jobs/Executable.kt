package app.jobs

/**
 * The work of a job. The result goes to the job's success handler.
 */
fun interface Executable {
    suspend fun execute(): Any?
}
