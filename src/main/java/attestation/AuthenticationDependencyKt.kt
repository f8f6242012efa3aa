/*
 * Job dependency builder extension that registers the authentication dependency by its identifier
 * string.
 */
package attestation

import app.jobs.JobOptions

fun JobOptions.DependencyBuilder.addAuthenticationDependency(): JobOptions.DependencyBuilder {
	add(JobOptions.DependencyRequirement(DEPENDENCY_IDENTIFIER))
	return this
}

internal const val DEPENDENCY_IDENTIFIER = "authentication_dependency"
