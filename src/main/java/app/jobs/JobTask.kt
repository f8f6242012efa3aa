/*
 * Runs one job described by a config map: each registered dependency the job lists a requirement
 * for is checked, then the executable runs, each step retried with doubling delays. Properties
 * read the map on every access, so a missing key fails at first read, not at construction. Any
 * failure is logged and returned as a failed Result rather than thrown.
 */
package app.jobs

import app.jobs.JobOptions.DependencyRequirement
import app.state.Log2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class JobTask(config: Map<String, Any?>) {
    val tag: String by config

    val debugTag: String by config

    val executable: Executable by config

    val retryCount: Int by config

    val dependenciesRequirements: Map<String, DependencyRequirement> by config

    private val scope: CoroutineScope
        get() = JobManager.sharedInstance.scope

    suspend fun execute(): Result<Any?> =
        withContext(scope.coroutineContext) {
            try {
                // Only dependencies registered with JobManager are visited; requirements for other
                // identifiers are ignored.
                JobManager.sharedInstance.dependencies.values.forEach { dependency ->
                    dependenciesRequirements[dependency.identifier]?.let { dependencyRequirement ->
                        executeWithRetry {
                            val isSatisfied = dependency.check(dependencyRequirement.parameters)
                            // Fails here if the config has no debug tag.
                            debugTag
                            // finish runs after every check, satisfied or not, before the throw
                            // below, so a retried check calls it again.
                            dependencyRequirement.finish()
                            if (!isSatisfied) throw JobException.UnsatisfiedDependency(identifier = dependency.identifier)
                            Unit
                        }
                    }
                }
                Result.success(
                    executeWithRetry {
                        val executable = this@JobTask.executable
                        // Fails here if the config has no tags.
                        tag
                        debugTag
                        executable.execute()
                    },
                )
            } catch (ex: Throwable) {
                Log2.d("FTRJobManager", "task $debugTag error occurred: $ex", ex, true)
                Result.failure(ex)
            }
        }

    /**
     * Allows retryCount retries after the first attempt, waiting delay seconds and doubling it:
     * with retryCount 2 the waits are 2 s then 4 s, and the third failure is rethrown.
     */
    private suspend fun executeWithRetry(n: Int = 0, delay: Long = 2L, body: suspend () -> Any?): Any? {
        try {
            return body()
        } catch (ex: Throwable) {
            if (n < retryCount) {
                // Fails here if the config has no tags.
                tag
                debugTag
                ex.toString()
                retryCount
                delay(delay * 1000L)
                return executeWithRetry(n = n + 1, delay = 2 * delay, body = body)
            } else {
                throw ex
            }
        }
    }
}
