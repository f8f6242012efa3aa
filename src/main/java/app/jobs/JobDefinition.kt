package app.jobs

/**
 * A job as JobTask reads it: the keys tag, debugTag, executable, retryCount and
 * dependenciesRequirements.
 */
interface JobDefinition {
    val config: Map<String, Any?>
}
