/*
 * Closed set of job failures; each subtype fixes its message, inserting the dependency identifier
 * where one applies.
 */
package app.jobs

sealed class JobException(override val message: String) : Throwable() {
    object MissingExecutableException : JobException("executable is missing")

    data class UnsatisfiedDependency(
        val identifier: String,
    ) : JobException("Dependency $identifier is unsatisfied")

    data class UndefinedDependency(
        val identifier: String,
    ) : JobException("Dependency $identifier is undefined")
}
