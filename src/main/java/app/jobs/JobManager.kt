/*
 * Runs submitted jobs on a shared background scope through one process-wide instance, which starts
 * with a config and an executable dependency registered. dispatch chooses a path by isEnabled:
 * when on, it builds a JobTask that checks dependencies and retries; when off, it calls the
 * options' executable once. Outcomes go to optional error and success callbacks.
 */
package app.jobs

import app.state.CompletionHandler
import app.state.Log2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class JobManager {
    companion object {
        private val instance = JobManager()

        @JvmStatic
        val sharedInstance: JobManager
            get() = instance

        @JvmStatic
        fun getInstance(): JobManager = instance
    }

    /**
     * SupervisorJob keeps one failing launched job from cancelling this scope and its other jobs.
     */
    private val highResourceDispatcher = CoroutineScope(Dispatchers.Default + SupervisorJob())

    val scope: CoroutineScope
        get() = this.highResourceDispatcher

    var isEnabled = false

    private val dependencyMap: MutableMap<String, Dependency> = mutableMapOf()

    val dependencies: Map<String, Dependency>
        get() = dependencyMap.toMap()

    private constructor() {
        addDependency(ConfigDependency())
        addDependency(dependency = ExecutableDependency())
    }

    /**
     * runCatching wraps the task's own Result, so getOrElse unwraps it, and a throw while building
     * or running JobTask becomes a failure.
     */
    suspend fun executeJob(job: JobDefinition): Result<Any?> = runCatching {
        JobTask(job.config).execute()
    }.getOrElse { Result.failure(it) }

    fun submit(options: JobOptions) {
        dispatch(options = options)
    }

    fun submitWithErrorHandler(options: JobOptions, onError: CompletionHandler) {
        dispatch(options = options, onError = onError)
    }

    fun dispatch(options: JobOptions, onError: CompletionHandler? = null, onSuccess: ((Any?) -> Unit)? = null) {
        if (isEnabled) {
            (options.scope ?: scope).launch {
                val result = executeJob(job = options)
                result.exceptionOrNull()?.let { exception ->
                    onError?.invoke(exception)
                }
                if (result.isSuccess) {
                    onSuccess?.invoke(result)
                }
            }
        } else {
            // Disabled path skips dependency checks and retries; a null executable or null result
            // invokes neither callback.
            scope.launch {
                try {
                    val result = options.executable?.execute()
                    if (result != null) {
                        onSuccess?.invoke(result)
                    }
                } catch (ex: Throwable) {
                    Log2.d("FTRJobManager", "task ${options.tag} error occurred: $ex", ex, true)
                    onError?.invoke(ex)
                }
            }
        }
    }

    fun addDependency(dependency: Dependency) {
        // An identifier already present is overwritten, so the last dependency added wins.
        this.dependencyMap[dependency.identifier] = dependency
    }
}
