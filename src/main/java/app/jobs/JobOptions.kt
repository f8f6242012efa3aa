package app.jobs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeout

/**
 * A job built by DependencyBuilder. config holds every key JobTask reads, so a built job always
 * runs: a job without applyDefaults gets no retries.
 */
class JobOptions private constructor(override val config: Map<String, Any?>) : JobDefinition {

    val tag: String? get() = config["tag"] as? String

    val executable: Executable? get() = config["executable"] as? Executable

    val scope: CoroutineScope? get() = config["scope"] as? CoroutineScope

    /**
     * Names a dependency the job waits for. finish() is called after each check that returned.
     */
    class DependencyRequirement(val identifier: String, val parameters: Map<String, Any>? = null) {
        @Volatile
        var finished = false
            private set

        fun finish() {
            finished = true
        }
    }

    class DependencyBuilder {
        private var tag: String = ""
        private var priority = 0
        private var executable: Executable? = null
        internal var retryCount = 0
        internal var timeoutMillis: Long? = null
        private val requirements = linkedMapOf<String, DependencyRequirement>()

        fun setTag(tag: String) = apply { this.tag = tag }

        fun tag(tag: String) = setTag(tag)

        fun priority(priority: Int) = apply { this.priority = priority }

        fun executable(executable: Executable) = apply { this.executable = executable }

        fun configure(block: () -> Any?) = executable(Executable { block() })

        fun addRequirement(requirement: DependencyRequirement) = apply { requirements[requirement.identifier] = requirement }

        fun add(requirement: DependencyRequirement) = addRequirement(requirement)

        /**
         * A timeout bounds each attempt of the executable; null leaves it unbounded.
         */
        fun build(): JobOptions {
            val timeout = timeoutMillis
            val work = executable?.let { body ->
                if (timeout == null) body else Executable { withTimeout(timeout) { body.execute() } }
            }
            return JobOptions(
                mapOf(
                    "tag" to tag,
                    "debugTag" to tag,
                    "priority" to priority,
                    "executable" to work,
                    "retryCount" to retryCount,
                    "dependenciesRequirements" to requirements.toMap(),
                )
            )
        }
    }
}
