package app.jobs

/**
 * Runs the executable the requirement carries under the key "executable"; satisfied when it
 * returns true.
 */
class ExecutableDependency : Dependency {
    override val identifier: String get() = "executable_dependency"

    override suspend fun check(contextProps: Map<String, Any>?): Boolean {
        val executable = contextProps?.get("executable") as? Executable
            ?: throw JobException.MissingExecutableException
        return executable.execute() == true
    }
}
