package app.jobs

/**
 * Satisfied when the requirement carries its configuration: parameters are given and none is null.
 */
class ConfigDependency : Dependency {
    override val identifier: String get() = "config_dependency"

    override suspend fun check(contextProps: Map<String, Any>?): Boolean =
        contextProps != null && contextProps.values.none { it == null }
}
