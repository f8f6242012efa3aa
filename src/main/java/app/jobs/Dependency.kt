package app.jobs

/**
 * A condition a job waits for. JobTask checks it only when the job names its identifier among its
 * requirements; false or a throw counts as unsatisfied and is retried.
 */
interface Dependency {
    val identifier: String

    suspend fun check(contextProps: Map<String, Any>?): Boolean
}
